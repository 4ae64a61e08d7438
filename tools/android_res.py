#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources).

Usage: android_res.py MANIFEST RES_DIR   (run from the project folder)

Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}:
their classes go to target/classes (test-only AARs: target/test-classes), their
assets (with src/main/assets) to target/merged-assets, their res, patched for
Debian's old aapt, to target/aar/res. Then aapt links everything into
target/app.apk and writes R for the app's packages; each AAR package gets an R
with the names of its own R.txt and the app's values (as Gradle does). Last, the
test_config.properties through which Robolectric finds it all.
"""
import io, os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = "app.evsalio.disneybase"
EXTRA_PACKAGES = ["app.evsalio.base"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

T = os.path.abspath("target")
manifest, res_dir = (os.path.abspath(a) for a in sys.argv[1:3])
aar_res_root = os.path.join(T, "aar", "res")
assets = os.path.join(T, "merged-assets")
r_dir = os.path.join(T, "generated-sources", "r")
apk = os.path.join(T, "app.apk")


def aars(kind):
    d = os.path.join(T, "aar", kind)
    return sorted(f for f in os.listdir(d) if f.endswith(".aar")) if os.path.isdir(d) else []


def extract_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            if n.endswith("/") or n.endswith("module-info.class") or \
                    (n.startswith("META-INF/") and not n.endswith(".kotlin_module")):
                continue
            path = os.path.join(dest, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(n))


ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')
ATTR_TAG = re.compile(r'<attr\b[^>]*\bname="android:[^"]*"[^>]*>')
FORMAT = re.compile(r'\s+format="[^"]*"')


def patch(rel, text):
    """Make a library's resource XML acceptable to aapt 10."""
    if rel.startswith("values"):
        text = ID_TAG.sub(r'<item type="id" name="\1"/>', text)
        return ATTR_TAG.sub(lambda m: FORMAT.sub("", m.group(0)), text)
    return text.replace('"@id/', '"@+id/')


def unpack(kind, aar, dest_classes):
    """Returns (package, set of (type, name) from R.txt, res folder or None)."""
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(T, "aar", kind, aar)) as z:
        names = z.namelist()
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        for n in names:
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                extract_jar(z.read(n), dest_classes)
        for n in names:
            if n.startswith("assets/") and not n.endswith("/"):
                path = os.path.join(assets, n[7:])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as out:
                    out.write(z.read(n))
        res = None
        for n in names:
            if n.startswith("res/") and not n.endswith("/"):
                res = os.path.join(aar_res_root, name)
                path = os.path.join(res, n[4:])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(n)
                if n.endswith(".xml"):
                    data = patch(n[4:], data.decode("utf-8")).encode("utf-8")
                with open(path, "wb") as out:
                    out.write(data)
        symbols = set()
        if "R.txt" in names:
            for line in z.read("R.txt").decode().splitlines():
                parts = line.split()
                if len(parts) >= 3:
                    symbols.add((parts[1], parts[2]))
    return package, symbols, res


def main():
    for d in (aar_res_root, assets, r_dir):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(assets)
    os.makedirs(r_dir)
    if os.path.isdir("src/main/assets"):
        shutil.copytree("src/main/assets", assets, dirs_exist_ok=True)

    main_aars = aars("main")
    libs = {}  # package -> symbols
    res_dirs = []
    jobs = [("main", a, "classes") for a in main_aars] + \
           [("test", a, "test-classes") for a in aars("test") if a not in main_aars]
    for kind, aar, dest in jobs:
        package, symbols, res = unpack(kind, aar, os.path.join(T, dest))
        libs.setdefault(package, set()).update(symbols)
        if res and kind == "main":
            res_dirs.append(res)

    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
           "-S", res_dir]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-A", assets, "-m", "-J", r_dir, "-F", apk, "--output-text-symbols", T,
            "--extra-packages", ":".join(EXTRA_PACKAGES)]
    if subprocess.run(cmd).returncode:
        sys.exit("aapt failed")

    # The app's symbol table: (type, name) -> (java type, value).
    table = {}
    with open(os.path.join(T, "R.txt")) as f:
        for line in f:
            jtype, rtype, name, value = line.rstrip("\n").split(" ", 3)
            table[(rtype, name)] = (jtype, value)
    missing = 0
    for package, symbols in libs.items():
        if package == APP_PACKAGE or package in EXTRA_PACKAGES or not symbols:
            continue
        classes = {}
        for rtype, name in sorted(symbols):
            if (rtype, name) not in table:
                missing += 1
                continue
            jtype, value = table[(rtype, name)]
            classes.setdefault(rtype, []).append(
                "    public static final %s %s = %s;" % (jtype, name, value.strip()))
        out = os.path.join(r_dir, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as f:
            f.write("package %s;\n\npublic final class R {\n" % package)
            for rtype, fields in classes.items():
                f.write("  public static final class %s {\n%s\n  }\n" % (rtype, "\n".join(fields)))
            f.write("}\n")
    if missing:
        print("android_res: %d names of library R.txt files have no resource (older versions' leftovers), skipped" % missing)

    props = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, assets, apk, APP_PACKAGE))


main()
