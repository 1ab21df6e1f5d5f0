/*
 * Builds a two-waypoint mission model and writes it with WpmlService.zipWpmlFiles as a zip holding
 * a template file, a wayline file and a resource folder entry. It then reads the zip back with
 * ZipInputStream and parses both files with deserializeWpmlFile, checking that the fields survive
 * the round trip. wpml(templateType) builds the model: the template gets WAYPOINT and the wayline
 * gets null, which is also what the wayline file reads back.
 */
package wpml

import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import kml.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import wpml.mapping.ActionActuatorFunc
import wpml.mapping.ActionTriggerType
import wpml.mapping.CoordinateMode
import wpml.mapping.ExecuteHeightMode
import wpml.mapping.FinishActionType
import wpml.mapping.FlyToWaylineMode
import wpml.mapping.HeightMode
import wpml.mapping.PayloadPosition
import wpml.mapping.TemplateType
import wpml.mapping.WaypointHeadingMode
import wpml.mapping.WaypointTurnMode

class WpmlServiceTest {

    /**
     * Each row is latitude, longitude, height.
     */
    private val waypoints = listOf(
        doubleArrayOf(56.9496, 24.1052, 50.0),
        doubleArrayOf(56.9501, 24.1063, 60.0),
    )

    private fun placemark(index: Int) = WpmlPlacemark().apply {
        val (lat, lon, height) = waypoints[index].toList()
        // Point takes longitude first, and its coordinates read back as "longitude,latitude"
        // ("24.1063,56.9501").
        point = Point(lon, lat)
        this.index = index
        this.height = height
        // Written as 7.04 but read back as 7.0, so the speed is not kept exactly through writing
        // and parsing.
        waypointSpeed = 7.04
        useGlobalHeight = false
        waypointHeadingParam = WaypointHeadingParam(WaypointHeadingMode.FOLLOW_WAYLINE, 0, null, null)
        waypointTurnParam = WaypointTurnParam(WaypointTurnMode.STOP_AND_TURN, null)
        // Only placemark 1 gets an action group, one TAKE_PHOTO action. Placemark 0 reads back
        // with a null actionGroup.
        if (index == 1) {
            actionGroup = listOf(
                ActionGroup(
                    0, 1, 1, "sequence", ActionTrigger(ActionTriggerType.REACH_POINT, null),
                    listOf(Action(0, ActionActuatorFunc.TAKE_PHOTO, ActionActuatorFuncParam().apply { payloadPositionIndex = 0 }))
                )
            )
        }
    }

    private fun wpml(templateType: TemplateType?) = Wpml().apply {
        createTime = 1_700_000_000_000
        missionConfig = MissionConfig().apply {
            flyToWaylineMode = FlyToWaylineMode.SAFELY
            finishAction = FinishActionType.GO_HOME
            payloadInfo = listOf(PayloadInfo(42, 0, PayloadPosition.MOUNT_0))
        }
        folder = listOf(WpmlFolder().apply {
            this.templateType = templateType
            templateId = 0
            autoFlightSpeed = 5.0
            executeHeightMode = ExecuteHeightMode.RelativeToStartPoint
            // Written into the template text as 0, not as false.
            caliFlightEnable = false
            waylineCoordinateSysParam = WaylineCoordinateSysParam(CoordinateMode.WGS84, HeightMode.RTSP, null, null, null)
            featureList = listOf(placemark(0), placemark(1))
        })
    }

    @Test
    fun missionIsWrittenAsKmzAndReadBack() {
        // The template model, the wayline model, then the entry names in that order. The entries
        // are expected in the zip in this same order.
        val kmz = WpmlService.zipWpmlFiles(wpml(TemplateType.WAYPOINT), wpml(null), "wpmz/template.kml", "wpmz/waylines.wpml", "wpmz/res/")

        val entries = linkedMapOf<String, ByteArray>()
        // generateSequence stops when nextEntry returns null. readBytes reads only the current
        // entry, and the linked map keeps the entry order for the check below.
        ZipInputStream(ByteArrayInputStream(kmz.toByteArray())).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entries[it.name] = zip.readBytes() }
        }
        assertEquals(listOf("wpmz/template.kml", "wpmz/waylines.wpml", "wpmz/res/"), entries.keys.toList())

        val text = String(entries.getValue("wpmz/template.kml"))
        assertTrue(text, text.contains("xmlns:wpml=\"http://www.dji.com/wpmz/1.0.6\""))
        assertTrue(text, text.contains("<wpml:caliFlightEnable>0</wpml:caliFlightEnable>"))

        val template = WpmlService.deserializeWpmlFile(ByteArrayInputStream(entries.getValue("wpmz/template.kml")))
        assertEquals(1_700_000_000_000, template.createTime)
        assertEquals(FinishActionType.GO_HOME, template.missionConfig.finishAction)
        assertEquals(PayloadPosition.MOUNT_0, template.missionConfig.payloadInfo.single().payloadPositionIndex)
        val folder = template.folder.single()
        assertEquals(TemplateType.WAYPOINT, folder.templateType)
        assertEquals(false, folder.caliFlightEnable)
        assertEquals(HeightMode.RTSP, folder.waylineCoordinateSysParam.heightMode)

        // Nested placemarks come back as WPML placemarks with their own fields and actions.
        val placemarks = folder.featureList.map { it as WpmlPlacemark }
        assertEquals(listOf(0, 1), placemarks.map { it.index })
        assertEquals("24.1063,56.9501", placemarks[1].point.coordinates)
        assertEquals(7.0, placemarks[1].waypointSpeed, 0.0)
        assertEquals(WaypointHeadingMode.FOLLOW_WAYLINE, placemarks[1].waypointHeadingParam.waypointHeadingMode)
        assertNull(placemarks[0].actionGroup)
        val action = placemarks[1].actionGroup.single().action.single()
        assertEquals(ActionActuatorFunc.TAKE_PHOTO, action.actionActuatorFunc)
        assertEquals(0, action.actionActuatorFuncParam.payloadPositionIndex)

        val wayline = WpmlService.deserializeWpmlFile(ByteArrayInputStream(entries.getValue("wpmz/waylines.wpml")))
        assertNull(wayline.folder.single().templateType)
        assertEquals(2, wayline.folder.single().featureList.size)
    }
}
