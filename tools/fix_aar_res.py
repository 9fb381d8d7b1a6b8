"""Rewrites an unpacked AAR's res folder into a form Debian's aapt1 reads.

- <id name="x"/> becomes <item name="x" type="id"/>;
- <attr format=".." name="android:foo"/> inside a declare-styleable loses its format;
- every @+id/name used in the AAR's layouts is declared in a values file, since some
  layouts use @id/x before the layout that declares @+id/x.
"""
import os
import re
import sys

res = sys.argv[1]
ids = set()
declared = set()
for folder in os.listdir(res):
    for name in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, name)
        if not name.endswith(".xml"):
            continue
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text
        if folder.startswith("values"):
            new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
            new = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', new)
        ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', new))
        if folder.startswith("values"):
            declared.update(re.findall(r'<item\s+name="([^"]+)"\s+type="id"', new))
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
ids -= declared
if ids:
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    with open(os.path.join(res, "values", "zz_layout_ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for i in sorted(ids):
            f.write('  <item name="%s" type="id"/>\n' % i)
        f.write("</resources>\n")
