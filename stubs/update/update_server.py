#!/usr/bin/env python3
"""Stand-in update server.

Makes, from a built layout, a folder holding a newer version of one module jar and of the help
(help.zip), with the updater.xml that lists them and their MD5s, then serves that folder over HTTP
on 127.0.0.1 through Python's http.server.

usage: update_server.py LAYOUT FOLDER [--module alarm] [--version 1.0.1] [--port 8000] [--build-only]
"""
import argparse
import functools
import hashlib
import http.server
import os
import re
import zipfile


def raised_manifest(data, version):
    return re.sub(rb"(?m)^Version: [^\r\n]*", b"Version: " + version.encode(), data)


def md5(path):
    with open(path, "rb") as f:
        return hashlib.md5(f.read()).hexdigest()


def build(layout, folder, module, version):
    os.makedirs(folder, exist_ok=True)
    jar = os.path.join(folder, module + ".jar")
    with zipfile.ZipFile(os.path.join(layout, "modules", module + ".jar")) as old, \
            zipfile.ZipFile(jar, "w", zipfile.ZIP_DEFLATED) as new:
        for item in old.infolist():
            data = old.read(item.filename)
            new.writestr(item, raised_manifest(data, version) if item.filename == "META-INF/MANIFEST.MF" else data)
    with zipfile.ZipFile(os.path.join(folder, "help.zip"), "w", zipfile.ZIP_DEFLATED) as help_zip:
        for root, _, files in os.walk(os.path.join(layout, "help")):
            # The updater unzips folders from their own entries, before their files.
            help_zip.writestr(os.path.relpath(root, layout) + "/", "")
            for name in files:
                path = os.path.join(root, name)
                entry = os.path.relpath(path, layout)
                with open(path, "rb") as f:
                    help_zip.writestr(entry, version + "\n" if entry == "help/version.txt" else f.read())
    with zipfile.ZipFile(os.path.join(layout, "hector.jar")) as hector:
        hector_version = re.search(rb"(?m)^Version: ([^\r\n]*)", hector.read("META-INF/MANIFEST.MF")).group(1).decode()
    with open(os.path.join(folder, "updater.xml"), "w", encoding="utf-8") as xml:
        xml.write(f"""<?xml version="1.0" encoding="UTF-8"?>
<updater>
	<hector version="{hector_version}"/>
	<help version="{version}">
		<file name="help.zip" path="." md5="{md5(os.path.join(folder, "help.zip"))}"/>
	</help>
	<modules>
		<module name="{module}" version="{version}">
			<file name="{module}.jar" path="modules" md5="{md5(jar)}"/>
		</module>
	</modules>
</updater>
""")


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n\n")[1])
    parser.add_argument("layout")
    parser.add_argument("folder")
    parser.add_argument("--module", default="alarm")
    parser.add_argument("--version", default="1.0.1")
    parser.add_argument("--port", type=int, default=8000)
    parser.add_argument("--build-only", action="store_true")
    args = parser.parse_args()
    build(args.layout, args.folder, args.module, args.version)
    if not args.build_only:
        handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=args.folder)
        server = http.server.ThreadingHTTPServer(("127.0.0.1", args.port), handler)
        print(f"Serving {args.folder} on http://127.0.0.1:{server.server_address[1]}", flush=True)
        server.serve_forever()


if __name__ == "__main__":
    main()
