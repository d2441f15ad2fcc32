"""Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aars: their classes
(classes.jar, libs/*.jar) into target/classes, or target/test-classes for the test AARs, where javac
and Surefire find them, and their res/ for aapt. Then aapt links the app's res/ with them into R.java
and a resources apk, and test_config.properties tells Robolectric where these are."""
import glob, io, os, re, subprocess, zipfile

target = os.path.abspath('target')
manifest = os.path.abspath('src/main/AndroidManifest.xml')
res, packages = ['src/main/res'], set()
for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
    for aar in sorted(glob.glob(target + '/aars/' + scope + '/*.aar')):
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for name in names:
                if name == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', name):
                    zipfile.ZipFile(io.BytesIO(z.read(name))).extractall(target + '/' + classes)
            if scope == 'test':
                continue
            package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            packages.add(package)
            # AndroidX core and coordinatorlayout repeat the attributes of support-compat and
            # coordinatorlayout 28, which aapt refuses; --extra-packages still gives them their R.
            resources = [name for name in names if name.startswith('res/')]
            if resources and not package.startswith('androidx.'):
                z.extractall(aar[:-4], resources)
                res.append(aar[:-4] + '/res')

generated = target + '/generated-sources/r'
os.makedirs(generated, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-A', 'src/main/assets',
           '-J', generated, '--custom-package', 'test.gifsplashscreen',
           '--extra-packages', ':'.join(sorted(packages)), '-F', target + '/resources.ap_']
for directory in res:
    command += ['-S', directory]
subprocess.run(command, check=True)

config = target + '/test-classes/com/android/tools'
os.makedirs(config, exist_ok=True)
with open(config + '/test_config.properties', 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s/resources.ap_\n'
            'android_custom_package=test.gifsplashscreen\n' % (manifest, target))
