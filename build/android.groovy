// The Android part of the build, which Maven has not: unpacks each AAR that the project depends on and puts its jars
// on the class path, compiles the AARs' and the app's resources in one aapt run into R.java (for the app and for each
// library package) and a resource apk, and tells Robolectric where the manifest and that apk are.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def resDir = new File(target, 'merged-res')
def genDir = new File(target, 'generated-sources/r')
def resourceApk = new File(target, 'resources.ap_')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
[resDir, genDir].each { it.deleteDir(); it.mkdirs() }

// Debian's aapt knows no <id> tag; <item type="id"> is the same. Values files are renamed so that none overwrites another.
def copyRes = { File from, String prefix ->
    from.eachDir { dir ->
        def into = new File(resDir, dir.name)
        into.mkdirs()
        dir.eachFile { file ->
            if (dir.name.startsWith('values')) {
                new File(into, prefix + file.name).text = file.text.replaceAll(/<id(\s)/, '<item type="id"$1').replace('</id>', '</item>')
            } else {
                new File(into, file.name).bytes = file.bytes
            }
        }
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def artifacts = new LinkedHashSet(project.artifacts)
def packages = []
project.artifacts.findAll { it.type == 'aar' }.eachWithIndex { aar, n ->
    def dir = new File(target, "aar/${aar.groupId}-${aar.artifactId}")
    dir.deleteDir()
    new ZipFile(aar.file).withCloseable { zip ->
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(entry).bytes
        }
    }
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
    jars.findAll { it.name.endsWith('.jar') && it.file }.eachWithIndex { jar, i ->
        def classes = new DefaultArtifact(aar.groupId, "${aar.artifactId}-jar${i}", aar.version, aar.scope, 'jar', null, jarHandler)
        classes.file = jar
        artifacts << classes
    }
    def res = new File(dir, 'res')
    if (res.list()) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        copyRes(res, "lib${n}_")
    }
}
copyRes(new File(project.basedir, 'src/main/res'), 'app_')
project.resolvedArtifacts = artifacts

def aapt = ['aapt', 'package', '-f', '-m', '-M', manifest.path, '-S', resDir.path, '-I', project.properties['framework.res'],
            '-J', genDir.path, '-F', resourceApk.path, '--extra-packages', packages.unique().join(':')].execute()
def err = new StringBuilder()
aapt.waitForProcessOutput(new StringBuilder(), err)
if (aapt.exitValue() != 0) {
    throw new IllegalStateException('aapt failed:\n' + err)
}
project.addCompileSourceRoot(genDir.path)
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${resourceApk.path}
android_custom_package=${project.properties['android.package']}
"""
