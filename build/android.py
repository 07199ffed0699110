#!/usr/bin/env python3
"""Build step run by Maven in generate-sources.

Unpacks each AAR that maven-dependency-plugin copied to target/aars (its classes into
target/classes), runs Debian's aapt over the app's resources and the AARs' resources to make R
and target/resources.ap_, and writes the test_config.properties through which Robolectric finds
the manifest and the resource package.
"""
import os
import re
import subprocess
import sys
import zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(base, 'target')
classes = os.path.join(target, 'classes')
unpacked = os.path.join(target, 'aar')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
res = os.path.join(base, 'src', 'main', 'res')
assets = os.path.join(base, 'src', 'main', 'assets')
framework = '/usr/share/android-framework-res/framework-res.apk'
app_packages = ['cn.dradaria.nubiashop', 'cn.dradaria.commonui', 'com.alipay.sdk']

os.makedirs(classes, exist_ok=True)
res_dirs = []
packages = list(app_packages)
aar_dir = os.path.join(target, 'aars')
for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    if not name.endswith('.aar'):
        continue
    out = os.path.join(unpacked, name[:-4])
    stamp = os.path.join(out, '.done')
    if not os.path.exists(stamp):
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            aar.extractall(out)
        for root, _, files in os.walk(out):
            for f in files:
                if f.endswith('.jar'):
                    with zipfile.ZipFile(os.path.join(root, f)) as jar:
                        for entry in jar.namelist():
                            if entry.endswith('.class'):
                                jar.extract(entry, classes)
        open(stamp, 'w').close()
    aar_res = os.path.join(out, 'res')
    # androidx.core (brought by flexbox) repeats support-compat's resources with other formats.
    if name.startswith('androidx.core.core-'):
        aar_res = None
    if aar_res and os.path.isdir(aar_res) and any(os.scandir(aar_res)):
        res_dirs.append(aar_res)
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        m = re.search(r'package="([^"]+)"', f.read())
    if m and m.group(1) not in packages:
        packages.append(m.group(1))

r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-S', res]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['-I', framework, '-J', r_dir, '-F', os.path.join(target, 'resources.ap_'),
        '--extra-packages', ':'.join(packages)]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % manifest)
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_custom_package=com.redmagic.shop\n')
