#!/usr/bin/env python3
"""Merges the libraries' manifests into the app's, as an Android build's manifest merger does for
what Robolectric and aapt read: the libraries' permissions and the components of their
<application> (providers, services, receivers, activities, with their meta-data).
usage: merge-manifests.py app-manifest out-manifest library-manifest..."""
import sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
TOOLS = '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', TOOLS[1:-1])


def key(e):
    return e.tag, e.get(A + 'name')


def strip_tools(e):
    for k in [k for k in e.attrib if k.startswith(TOOLS)]:
        del e.attrib[k]
    for c in e:
        strip_tools(c)


def merge_into(parent, child):
    if child.get(TOOLS + 'node') == 'remove':
        return
    same = next((e for e in parent if key(e) == key(child)), None)
    if same is None:
        parent.append(child)
    else:
        for grandchild in child:
            merge_into(same, grandchild)


app_path, out_path, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
tree = ET.parse(app_path)
root = tree.getroot()
package = root.get('package')
app = root.find('application')
for lib in libs:
    lib_root = ET.fromstring(open(lib, encoding='utf-8').read().replace('${applicationId}', package))
    for perm in lib_root.findall('uses-permission'):
        merge_into(root, perm)
    lib_app = lib_root.find('application')
    if lib_app is not None:
        for component in lib_app:
            merge_into(app, component)
strip_tools(root)
tree.write(out_path, encoding='utf-8', xml_declaration=True)
