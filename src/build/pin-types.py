#!/usr/bin/env python3
"""Writes a values/public.xml that gives every resource type without a pinned id a type slot of its own.

aapt v1 requires the first type of the table to be attr. The given R classes pin attr to type 0x04,
so a type that nothing pins would take the free slot 0x01 and aapt would abort. Each such type gets
one resource pinned in a free slot after 0x04; the ids inside a type stay aapt's.

Usage: pin-types.py OUT_DIR RES_DIR...
"""
import os, re, sys
import xml.etree.ElementTree as ET

VALUE_TAGS = {"string-array": "array", "integer-array": "array", "array": "array"}
out_dir, res_dirs = sys.argv[1], sys.argv[2:]

names, pinned_types, used_slots = {}, set(), set()
for res in res_dirs:
    for sub in sorted(os.listdir(res)):
        kind, path = sub.split("-")[0], os.path.join(res, sub)
        if not os.path.isdir(path):
            continue
        for file in sorted(os.listdir(path)):
            if kind != "values":
                names.setdefault(kind, file.split(".")[0])
                continue
            for element in ET.parse(os.path.join(path, file)).getroot():
                name, tag = element.get("name"), element.tag
                if tag == "public":
                    pinned_types.add(element.get("type"))
                    used_slots.add(int(element.get("id"), 16) >> 16 & 0xFF)
                elif tag == "declare-styleable":
                    for attr in element:
                        if ":" not in attr.get("name", ":") and attr.get("format"):
                            names.setdefault("attr", attr.get("name"))
                elif name and tag == "item":
                    names.setdefault(element.get("type"), name)
                elif name and tag not in ("eat-comment", "skip"):
                    names.setdefault(VALUE_TAGS.get(tag, tag), name)

free = (slot for slot in range(0x05, 0x100) if slot not in used_slots)
lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind in sorted(set(names) - pinned_types - {"attr"}):
    lines.append(f'    <public type="{kind}" name="{names[kind]}" id="0x7f{next(free):02x}0000"/>')
lines.append("</resources>")
os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "public.xml"), "w") as f:
    f.write("\n".join(lines) + "\n")
