"""Links the app's resources with those of the unpacked AARs (Debian's aapt, v1).

Writes R.java for the app and, under --extra-packages, the same R for each package the code or a
library reads R from; the linked resource package; and Robolectric's test_config.properties.
Usage: link_resources.py <project root> <build dir>
"""
import os, re, shutil, subprocess, sys

root, build = sys.argv[1], sys.argv[2]
aar_dir = os.path.join(root, 'aars/target/aar')
res_out = os.path.join(build, 'aar-res')
src_out = os.path.join(build, 'main-src')
apk = os.path.join(build, 'resources.ap_')
manifest = os.path.join(root, 'src/main/AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'
# Packages the first commit imports R from, beside the manifest's own.
APP_PACKAGES = ['com.transsion.livesports', 'com.transsion.home', 'com.transsion.baseui', 'com.transsion.moviedetail',
                'com.transsion.player.longvideo', 'com.transsion.rewardscenter', 'com.transsion.usercenter',
                'com.transsion.wrapperad', 'com.galviza.downloader', 'com.cloud.hisavana.sdk', 'com.tn.lib.widget',
                'com.transsion.subroom']


def rewrite_values(text, macros):
    """aapt2-only forms of values files, rewritten for aapt v1."""
    text = re.sub(r'<macro name="[^"]*">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]*)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]*)">([-0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen, lines = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*\bname="([^"]*)"', line)
            if a:
                if a.group(1) in seen or a.group(1) == 'android:lStar':
                    continue  # android:lStar is newer than the framework: see add_lstar_alias
                seen.add(a.group(1))
                if a.group(1).startswith('android:'):
                    line = re.sub(r'\s+format="[^"]*"', '', line)
            lines.append(line)
        return '\n'.join(lines)
    text = re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)
    return text


def add_lstar_alias(src_dir):
    """androidx.core reads R.styleable.ColorStateListItem_android_lStar: point it at the app's lStar attr."""
    for dirpath, _, files in os.walk(src_dir):
        if 'R.java' in files:
            path = os.path.join(dirpath, 'R.java')
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)',
                          r'\1\n    public static final int ColorStateListItem_android_lStar = \2;', text)
            open(path, 'w', encoding='utf-8').write(text)


def copy_res(src, dest, macros):
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        kind = rel.split('-')[0]
        if any(int(v) > 29 for v in re.findall(r'-v(\d+)', rel)):
            continue  # newer than the framework aapt links against: the runtime falls back to the base folder
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for f in files:
            s, d = os.path.join(dirpath, f), os.path.join(dest, rel, f)
            if not f.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            text = open(s, encoding='utf-8').read()
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            if kind == 'values':
                text = rewrite_values(text, macros)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(d, 'w', encoding='utf-8').write(text)


def main():
    libs = sorted(d for d in os.listdir(aar_dir) if os.path.isdir(os.path.join(aar_dir, d, 'res')))
    macros = {}
    for lib in libs:
        for dirpath, _, files in os.walk(os.path.join(aar_dir, lib, 'res')):
            for f in files:
                if f.endswith('.xml'):
                    for m in re.finditer(r'<macro name="([^"]*)">(.*?)</macro>', open(os.path.join(dirpath, f), encoding='utf-8').read(), re.S):
                        macros[m.group(1)] = m.group(2).strip()
    shutil.rmtree(res_out, ignore_errors=True)
    packages = set(APP_PACKAGES)
    res_dirs = []
    for lib in libs:
        copy_res(os.path.join(aar_dir, lib, 'res'), os.path.join(res_out, lib), macros)
        res_dirs += ['-S', os.path.join(res_out, lib)]
    for lib in os.listdir(aar_dir):
        m = os.path.join(aar_dir, lib, 'AndroidManifest.xml')
        if os.path.exists(m):
            packages.add(re.search(r'package="([^"]*)"', open(m, encoding='utf-8').read()).group(1))
    app_res = ['-S', os.path.join(root, 'src/main/res')] if os.path.isdir(os.path.join(root, 'src/main/res')) else []
    assets = ['-A', os.path.join(root, 'src/main/assets')] if os.path.isdir(os.path.join(root, 'src/main/assets')) else []
    own = re.search(r'package="([^"]*)"', open(manifest, encoding='utf-8').read()).group(1)
    packages.discard(own)
    os.makedirs(src_out, exist_ok=True)
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest, '-I', framework]
                   + app_res + res_dirs + assets + ['--extra-packages', ':'.join(sorted(packages)), '-J', src_out, '-F', apk],
                   check=True)
    add_lstar_alias(src_out)
    conf = os.path.join(build, 'test-classes/com/android/tools')
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={own}\n')


main()
