#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): copies the sources that are in the build
(src/main/java and the stand-ins in stubs/java, less the patterns in build/excluded.txt) to target/src-build, unpacks the
AARs that Maven copied to target/aars, and runs Debian's aapt to make R and the resource
package that Robolectric loads."""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, 'target')
src = os.path.join(root, 'src/main/java')
dst = os.path.join(target, 'src-build')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def excluded_patterns():
    pats = []
    for line in open(os.path.join(root, 'build/excluded.txt'), encoding='utf-8'):
        line = line.strip()
        if line and not line.startswith('#'):
            pats.append(line)
    return pats


def sources():
    """(path in the build, real path) of src/main/java and of the stand-ins in stubs/java;
    excluded.txt names the stand-ins as stubs/java/..."""
    for base, prefix in ((src, ''), (os.path.join(root, 'stubs/java'), 'stubs/java/')):
        for d, _, fs in os.walk(base):
            for f in fs:
                rel = os.path.relpath(os.path.join(d, f), base)
                yield rel, prefix + rel, os.path.join(base, rel)


def sync_sources():
    pats = excluded_patterns()
    keep = set()
    for rel, name, s in sources():
            if any(fnmatch.fnmatch(name, p) for p in pats):
                continue
            keep.add(rel)
            t = os.path.join(dst, rel)
            if not os.path.exists(t) or os.path.getmtime(t) < os.path.getmtime(s) or os.path.getsize(t) != os.path.getsize(s):
                os.makedirs(os.path.dirname(t), exist_ok=True)
                shutil.copy2(s, t)
    for rel, s in apklib_sources():
        keep.add(rel)
        t = os.path.join(dst, rel)
        if not os.path.exists(t):
            os.makedirs(os.path.dirname(t), exist_ok=True)
            shutil.copy2(s, t)
    for d, _, fs in os.walk(dst):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), dst)
            if rel not in keep:
                os.remove(os.path.join(d, f))


def apklib_sources():
    """The Java sources of the apklib libraries (served as source), unpacked by unpack()."""
    for lib in glob.glob(os.path.join(target, 'aar', '*', 'src')):
        for d, _, fs in os.walk(lib):
            for f in fs:
                yield os.path.relpath(os.path.join(d, f), lib), os.path.join(d, f)


def fix_res(resdir):
    """Small text fixes that aapt 1 needs in the libraries' resources."""
    for path in glob.glob(os.path.join(resdir, '**/*.xml'), recursive=True):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        if '/values' not in path.replace('\\', '/'):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def unpack(aar_dir, classes_out, res_dirs, packages):
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar')) + glob.glob(os.path.join(aar_dir, '*.apklib'))):
        name = os.path.splitext(os.path.basename(aar))[0]
        out = os.path.join(target, 'aar', name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs/*.jar')):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for member in z.namelist():
                            if member.endswith(('.class', '.kotlin_module')) or not member.endswith('/') and not member.startswith('META-INF/'):
                                z.extract(member, classes_out)
            if os.path.isdir(os.path.join(out, 'res')):
                fix_res(os.path.join(out, 'res'))
        res = os.path.join(out, 'res')
        if res_dirs is not None and os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        manifest = os.path.join(out, 'AndroidManifest.xml')
        if packages is not None and os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
            if m:
                packages.append(m.group(1))


def main():
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    res_dirs, packages = [], []
    unpack(os.path.join(target, 'aars/main'), classes, res_dirs, packages)
    unpack(os.path.join(target, 'aars/test'), test_classes, None, None)
    sync_sources()
    gen = os.path.join(target, 'generated-sources/aapt')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(root, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(root, 'src/main/res')]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-J', gen, '-F', os.path.join(target, 'resources.ap_')]
    pk = sorted(set(p for p in packages if p != 'com.ralravik.eclass'))
    if pk:
        cmd += ['--extra-packages', ':'.join(pk)]
    sys.exit(subprocess.run(cmd).returncode)


main()
