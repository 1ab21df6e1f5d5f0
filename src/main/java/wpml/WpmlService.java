/*
 * Packs a template and a wayline Wpml into a zip with the same Persister setup, and reads a Wpml
 * back from a stream.
 */
package wpml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import wpml.utils.WpmlMatcher;

public class WpmlService {

	public static ByteArrayOutputStream zipWpmlFiles(Wpml wpmlTemplate, Wpml wpmlWayline, String templateKmlName, String waylinesWpmlName, String resLibName) throws Exception {
		return zipWpmlFiles(new ByteArrayOutputStream(), wpmlTemplate, wpmlWayline, templateKmlName, waylinesWpmlName, resLibName);
	}

	/**
	 * The caller must pass a ByteArrayOutputStream, or the cast at the end throws after the
	 * archive is written.
	 */
	public static ByteArrayOutputStream zipWpmlFiles(OutputStream byteaOut, Wpml wpmlTemplate, Wpml wpmlWayline, String templateKmlName, String waylinesWpmlName, String resLibName)
			throws Exception {
		ZipOutputStream zipOutputStream = new ZipOutputStream(byteaOut);

		ZipEntry entry = new ZipEntry(templateKmlName);
		zipOutputStream.putNextEntry(entry);

		Serializer serializer = new Persister(new WpmlMatcher());
		serializer.write(wpmlTemplate, zipOutputStream);
		zipOutputStream.closeEntry();

		ZipEntry entry2 = new ZipEntry(waylinesWpmlName);
		zipOutputStream.putNextEntry(entry2);

		serializer.write(wpmlWayline, zipOutputStream);
		zipOutputStream.closeEntry();

		// The third entry is added with no content.
		ZipEntry entry3 = new ZipEntry(resLibName);
		zipOutputStream.putNextEntry(entry3);
		zipOutputStream.closeEntry();

		// Closing finishes the archive; closing a ByteArrayOutputStream keeps its bytes readable.
		zipOutputStream.close();

		return (ByteArrayOutputStream) byteaOut;
	}

	public static Wpml deserializeWpmlFile(InputStream is) throws Exception {
		return WpmlService.deserializeWpmlFile(is, true);
	}

	public static Wpml deserializeWpmlFile(InputStream is, boolean lenient) throws Exception {
		Serializer serializer = new Persister(new WpmlMatcher());
		Wpml wpml = new Wpml();
		// Strict is the inverse of lenient, so the default true ignores XML elements that have no
		// mapped field.
		serializer.read(wpml, is, !lenient);
		return wpml;
	}

}
