#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): lays out the Android parts that Maven cannot.

1. target/src-main: the sources of src/main/java, less the files named in build/excluded.txt.
2. The classes of each AAR (classes.jar, libs/*.jar) expanded into target/classes (main AARs)
   or target/test-classes (test-only AARs).
3. One run of Debian's aapt over src/main/res and every main AAR's res and assets: target/android/resources.apk
   and the libraries' R classes in target/generated-sources/r. The app's own R stays the checked-in
   R.java; the build fails when aapt's ids differ from it.
4. com/android/tools/test_config.properties, which tells Robolectric where the manifest and apk are.
5. The setting that points the app at the backend stand-in of stubs/: target/stub/hosts names the
   app's fixed hosts at this machine's address, and target/stub/stub.jks holds the stand-in's
   certificate for those names, which the app's JVM trusts (pom.xml's argLine).
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(root, "src/main/java")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
res = os.path.join(root, "src/main/res")
framework = "/usr/share/android-framework-res/framework-res.apk"
APP = "com.prinetro.fununialibrary"


def sources():
    excluded = set()
    with open(os.path.join(root, "build/excluded.txt")) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                excluded.add(line)
    out = os.path.join(target, "src-main")
    shutil.rmtree(out, ignore_errors=True)
    for d, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(d, name), src)
            if rel in excluded or not name.endswith((".kt", ".java")):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            try:
                os.link(os.path.join(d, name), dest)
            except OSError:
                shutil.copy2(os.path.join(d, name), dest)


def expand_classes(aar, into):
    stamp = os.path.join(target, "android/stamps", os.path.basename(aar) + "." + os.path.basename(into))
    if os.path.exists(stamp):
        return
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                tmp = os.path.join(target, "android/tmp.jar")
                os.makedirs(os.path.dirname(tmp), exist_ok=True)
                with open(tmp, "wb") as f:
                    f.write(z.read(entry))
                with zipfile.ZipFile(tmp) as j:
                    for m in j.namelist():
                        if not m.endswith("/") and not re.match(r"META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA))$", m):
                            j.extract(m, into)
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    open(stamp, "w").close()


def aar_resources(aar):
    """Extracts an AAR's res/ with the rewrites Debian's aapt needs; returns (package, res dir or None)."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, "android/aar-res", name)
    with zipfile.ZipFile(aar) as z:
        man = z.read("AndroidManifest.xml").decode()
        package = re.search(r'package="([^"]+)"', man).group(1)
        # the AARs' assets (e.g. pdfbox's glyph lists) go into one folder that aapt packs
        for e in z.namelist():
            if e.startswith("assets/") and not e.endswith("/") and not os.path.exists(os.path.join(target, "android", e)):
                z.extract(e, os.path.join(target, "android"))
        entries = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not entries:
            return package, None
        if not os.path.isdir(out):
            for e in entries:
                data = z.read(e)
                if e.endswith(".xml"):
                    text = data.decode("utf-8")
                    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
                    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', "", text)
                    data = text.encode("utf-8")
                dest = os.path.join(out, e)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, "wb") as f:
                    f.write(data)
    return package, os.path.join(out, "res")


def ids(path):
    found, kind = {}, None
    for line in open(path):
        m = re.search(r"class (\w+)\s*\{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+);", line)
        if m and kind not in ("attr", "styleable", "R"):
            found[(kind, m.group(1))] = int(m.group(2), 0)
    return found


def resources(main_aars):
    packages, dirs = [], []
    for aar in main_aars:
        package, d = aar_resources(aar)
        if package != APP and package not in packages:
            packages.append(package)
        if d:
            dirs.append(d)
    inputs = hashlib.sha1()
    for d in [res] + [manifest]:
        for p, _, files in os.walk(d) if os.path.isdir(d) else [(os.path.dirname(d), [], [os.path.basename(d)])]:
            for n in sorted(files):
                st = os.stat(os.path.join(p, n))
                inputs.update(f"{p}/{n}{st.st_mtime_ns}{st.st_size}".encode())
    inputs.update(" ".join(sorted(main_aars) + ["assets"]).encode())
    stamp = os.path.join(target, "android/aapt.stamp")
    out_r = os.path.join(target, "generated-sources/r")
    if os.path.exists(stamp) and open(stamp).read() == inputs.hexdigest() and os.path.isdir(out_r):
        return
    gen = os.path.join(target, "android/gen")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--extra-packages", ":".join(packages), "-M", manifest, "-I", framework,
           "-F", os.path.join(target, "android/resources.apk"), "-J", gen, "-S", res]
    for d in dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(target, "android/assets")):
        cmd += ["-A", os.path.join(target, "android/assets")]
    subprocess.run(cmd, check=True)
    # The checked-in R.java is the app's R: aapt's ids must be the same.
    mine = ids(os.path.join(src, APP.replace(".", "/"), "R.java"))
    made = ids(os.path.join(gen, APP.replace(".", "/"), "R.java"))
    pinned = set(re.findall(r'<public type="(\w+)" name="(\w+)"', open(os.path.join(res, "values/public.xml")).read()))
    wrong = [f"{k[0]}.{k[1]}: R.java {mine[k]:#x}, aapt {made.get(k, 0):#x}" for k in sorted(pinned)
             if made.get(k) != mine.get(k)]
    if wrong:
        sys.exit("aapt's resource ids differ from R.java:\n  " + "\n  ".join(wrong))
    shutil.rmtree(out_r, ignore_errors=True)
    for p, _, files in os.walk(gen):
        for n in files:
            rel = os.path.relpath(os.path.join(p, n), gen)
            if rel == APP.replace(".", "/") + "/R.java":
                continue
            text = open(os.path.join(p, n)).read()
            if rel == "androidx/core/R.java" and "ColorStateListItem_android_lStar" not in text:
                # android:lStar is unknown to Android 10's framework; core's own lStar attr stands in.
                m = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\d+);", text)
                text = text.replace(m.group(0), m.group(0) + "\n        public static final int "
                                    "ColorStateListItem_android_lStar=" + m.group(1) + ";", 1)
            dest = os.path.join(out_r, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "w") as f:
                f.write(text)
    with open(stamp, "w") as f:
        f.write(inputs.hexdigest())


HOSTS = ["library.example", "library-api.example", "library-backend.example", "library-server.example",
         "server.example", "shop.example", "api.example", "backup-api.example", "push-register.example",
         "www.googleapis.com", "oauth2.googleapis.com"]


def stand_in_setting(address):
    out = os.path.join(target, "stub")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "hosts"), "w") as f:
        f.write("127.0.0.1 localhost\n" + "".join(f"{address} {h}\n" for h in HOSTS))
    jks = os.path.join(out, "stub.jks")
    if not os.path.exists(jks):
        subprocess.run(["keytool", "-genkeypair", "-keystore", jks, "-storepass", "stubstub", "-keypass", "stubstub",
                        "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=library.example", "-ext", "SAN=" + ",".join("dns:" + h for h in HOSTS)],
                       check=True, capture_output=True)


def main():
    sources()
    # The app's classes are compiled anew each build, so a file left out leaves no stale class behind.
    classes = os.path.join(target, "classes")
    shutil.rmtree(os.path.join(classes, "com/prinetro"), ignore_errors=True)
    if os.path.isdir(classes):
        for n in os.listdir(classes):
            if n.endswith(".class"):
                os.remove(os.path.join(classes, n))
    aars = lambda d: sorted(os.path.join(d, n) for n in os.listdir(d) if n.endswith(".aar")) if os.path.isdir(d) else []
    main_aars = aars(os.path.join(target, "aars/main"))
    names = {os.path.basename(a) for a in main_aars}
    for aar in main_aars:
        expand_classes(aar, os.path.join(target, "classes"))
    for aar in aars(os.path.join(target, "aars/all")):
        if os.path.basename(aar) not in names:
            expand_classes(aar, os.path.join(target, "test-classes"))
    resources(main_aars)
    stand_in_setting(sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1")
    conf = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\n"
                f"android_resource_apk={os.path.join(target, 'android/resources.apk')}\n"
                f"android_custom_package={APP}\n")


main()
