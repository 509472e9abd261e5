"""Unpacks each <groupId>.<artifactId>.aar of a folder into <out>/<groupId>.<artifactId>/."""
import os, sys, zipfile

src, out = sys.argv[1], sys.argv[2]
for name in sorted(os.listdir(src)):
    if not name.endswith('.aar'):
        continue
    path, dest = os.path.join(src, name), os.path.join(out, name[:-4])
    if os.path.isdir(dest) and os.path.getmtime(dest) >= os.path.getmtime(path):
        continue
    with zipfile.ZipFile(path) as aar:
        for entry in aar.namelist():
            if entry == 'classes.jar' or entry == 'AndroidManifest.xml' or entry.startswith(('res/', 'libs/')):
                aar.extract(entry, dest)
    if not os.path.exists(os.path.join(dest, 'classes.jar')):  # an empty placeholder AAR
        os.makedirs(dest, exist_ok=True)
        with zipfile.ZipFile(os.path.join(dest, 'classes.jar'), 'w'):
            pass
