// Runs in the app module at generate-sources (after the root's aar-bridge).
// aapt v1 packages the app's res + manifest together with the res of every AAR (app first = wins),
// pins the app ids with res/values/public.xml, checks them against the committed R.java,
// emits R classes for the library packages (--extra-packages) and writes Robolectric's test_config.properties.
def base = new File(project.properties['android.src'] ?: project.basedir.path)
def target = new File(project.build.directory)
def aars = new File(project.properties['aar.list']).readLines().findAll { it.trim() }.collect { it.split('\\|') }
def manifest = new File(base, 'src/main/AndroidManifest.xml').canonicalFile
def appRes = new File(base, 'src/main/res').canonicalFile
def appPkg = (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find(); it.group(1) }

def libRes = aars.findAll { it[3] == 'true' }.collect { new File(it[1], 'res') }
def libPkgs = aars.findAll { def rtxt = new File(it[1], 'R.txt'); it[2] && it[2] != appPkg && rtxt.exists() && rtxt.length() > 0 }.collect { it[2] }.unique()

def rOut = new File(target, 'aapt/r'); rOut.deleteDir(); rOut.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['aapt.framework'],
           '-F', apk.path, '-J', rOut.path, '-S', appRes.path]
libRes.each { cmd += ['-S', it.path] }
if (libPkgs) cmd += ['--extra-packages', libPkgs.join(':')]
def assets = new File(base, 'src/main/assets'); if (assets.isDirectory()) cmd += ['-A', assets.path]
log.info("aapt: ${libRes.size()} library res dirs, ${libPkgs.size()} extra R packages")
def p = cmd.execute(); def out = new StringBuffer(), err = new StringBuffer(); p.waitForProcessOutput(out, err)
if (p.exitValue() != 0) { log.error(out.toString()); log.error(err.toString()); throw new RuntimeException("aapt failed: " + p.exitValue()) }

// Compare the aapt ids of the app package with the committed R.java
def ids = { File f -> def m = [:]; def cls = null
    f.eachLine { l -> def c = (l =~ /class\s+(\w+)\s*\{/); if (c.find() && c.group(1) != 'R') cls = c.group(1)
        def i = (l =~ /int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)/); while (i.find()) m["${cls}.${i.group(1)}".toString()] = Integer.decode(i.group(2)) }
    m }
def genApp = new File(rOut, appPkg.replace('.', '/') + '/R.java')
def committed = new File(base, 'src/main/java/' + appPkg.replace('.', '/') + '/R.java')
if (committed.exists()) {
    def want = ids(committed), got = ids(genApp)
    def bad = want.findAll { k, v -> got[k] != v }.collect { k, v -> "${k}: R.java ${v}, aapt ${got[k]}" }
    if (bad) throw new RuntimeException("aapt ids differ from the committed R.java (fix res/values/public.xml):\n" + bad.join('\n'))
    log.info("aapt: all ${want.size()} ids of the committed R.java match")
    genApp.delete()
}
// library R classes -> generated sources (the app's own R stays the committed one)
def gen = new File(target, 'generated-sources/aapt-r'); gen.deleteDir(); gen.mkdirs()
rOut.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!f.name.endsWith('.java')) return
    def dest = new File(gen, rOut.toPath().relativize(f.toPath()).toString()); dest.parentFile.mkdirs(); dest.bytes = f.bytes }
project.addCompileSourceRoot(gen.path)

// Robolectric (binary resources mode) finds the resources through this file on the test class path
def tc = new File(target, 'generated-test-resources/robolectric/com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_merged_resources'] = appRes.absolutePath
props['android_merged_assets'] = assets.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = appPkg
tc.withOutputStream { props.store(it, 'written by build/aapt.groovy') }
def r = new org.apache.maven.model.Resource(); r.directory = new File(target, 'generated-test-resources/robolectric').path
project.addTestResource(r)
