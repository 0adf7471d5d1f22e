#!/usr/bin/env python3
"""build/check.py [--out DIR] [PATH-PREFIX ...]
For bringing files into the build: compiles EVERY source under src/main/java (and stubs/java),
ignoring build/excluded.txt,
kotlinc first then javac, and prints the errors of files whose path (relative to src/main/java or
the repo) starts with one of the given prefixes (all files if none), plus a per-file error count.
Needs one `mvn compile` first (for target/classes and the R sources) and the class path in
target/compile-classpath.txt (mvn dependency:build-classpath -Dmdep.outputFile=target/compile-classpath.txt).
Java files see Kotlin classes from this run's kotlinc output when kotlinc succeeds, otherwise from
target/classes of the last good build."""
import os, re, subprocess, sys, collections, glob, tempfile
ROOT=os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
args=sys.argv[1:]
out=os.path.join(tempfile.gettempdir(),'check-%d'%os.getpid())
if args[:1]==['--out']:
    out=args[1]; args=args[2:]
prefixes=args
os.makedirs(out,exist_ok=True)
src=os.path.join(ROOT,'src/main/java')
files=[]
for base in (src, os.path.join(ROOT,'stubs/java')):
    for d,_,fs in os.walk(base):
        for f in fs:
            if f.endswith(('.kt','.java')): files.append(os.path.join(d,f))
gen=os.path.join(ROOT,'target/generated-sources/aapt')
rfiles=glob.glob(gen+'/**/*.java',recursive=True)+glob.glob(ROOT+'/target/aar/*/src/**/*.java',recursive=True)
libcp=open(os.path.join(ROOT,'target/compile-classpath.txt')).read().strip()
cp=libcp+':'+os.path.join(ROOT,'target/classes')
M2=os.path.expanduser('~/.m2/repository')
kcp=':'.join([M2+'/org/jetbrains/kotlin/kotlin-compiler-embeddable/2.2.21/kotlin-compiler-embeddable-2.2.21.jar',
 M2+'/org/jetbrains/kotlin/kotlin-stdlib/2.2.21/kotlin-stdlib-2.2.21.jar',
 M2+'/org/jetbrains/kotlin/kotlin-script-runtime/2.2.21/kotlin-script-runtime-2.2.21.jar',
 M2+'/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
 M2+'/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
 M2+'/org/jetbrains/annotations/13.0/annotations-13.0.jar',
 M2+'/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.7.3/kotlinx-coroutines-core-jvm-1.7.3.jar'])
kts=[f for f in files if f.endswith('.kt')]
javas=[f for f in files if f.endswith('.java')]
kout=os.path.join(out,'k'); jout=os.path.join(out,'j')
os.makedirs(kout,exist_ok=True); os.makedirs(jout,exist_ok=True)
errs=collections.defaultdict(list)
def rel(p):
    p=os.path.abspath(p)
    return os.path.relpath(p,src) if p.startswith(src) else os.path.relpath(p,ROOT)
import fcntl, time
# at most two checks at once on this machine (memory)
lockf=None
while lockf is None:
    for i in (1,2,3):
        f=open('/tmp/check.lock%d'%i,'w')
        try:
            fcntl.flock(f,fcntl.LOCK_EX|fcntl.LOCK_NB); lockf=f; break
        except OSError:
            f.close()
    if lockf is None: time.sleep(3)
def kotlinc(ktset):
    argf=os.path.join(out,'kargs')
    shutil.rmtree(kout,ignore_errors=True); os.makedirs(kout)
    open(argf,'w').write('\n'.join(['-no-stdlib','-no-reflect','-jvm-target','17','-nowarn','-Xnullability-annotations=@android.annotation:warn','-Xplugin='+M2+'/org/jetbrains/kotlin/kotlin-parcelize-compiler/2.2.21/kotlin-parcelize-compiler-2.2.21.jar','-Xplugin='+M2+'/org/jetbrains/kotlin/kotlin-serialization-compiler-plugin-embeddable/2.2.21/kotlin-serialization-compiler-plugin-embeddable-2.2.21.jar','-cp',cp,'-d',kout]+ktset+javas+rfiles))
    r=subprocess.run(['java','-Xmx5g','-cp',kcp,'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler','@'+argf],capture_output=True,text=True,cwd=out)
    e=collections.defaultdict(list)
    for line in (r.stdout+r.stderr).splitlines():
        m=re.match(r'(?:e: )?(?:file://)?([^:\s]+\.kt):(\d+):(\d+):? error: (.*)',line)
        if m and not m.group(4).startswith('warning'): e[os.path.abspath(os.path.join(ROOT,m.group(1)))].append('%s:%s: %s'%(m.group(2),m.group(3),m.group(4)))
    if r.returncode!=0 and not e:
        print('kotlinc failed without file errors:', (r.stdout+r.stderr)[-3000:])
    return r.returncode==0, e
import shutil
kok, ke = kotlinc(kts)
for f,l in ke.items(): errs[rel(f)]+=l
# so that javac sees the Kotlin classes that do compile: again without the failing Kotlin files
rest=[f for f in kts if os.path.abspath(f) not in ke]
dropped=[]
for _ in range(12):
    if kok or not rest: break
    kok, ke2 = kotlinc(rest)
    if not ke2 and not kok: break
    rest=[f for f in rest if os.path.abspath(f) not in ke2]
    for f in ke2: dropped.append(rel(f))
kok = kok and os.path.isdir(kout)
jcp=(kout+':' if kok else '')+cp
argf2=os.path.join(out,'jargs')
open(argf2,'w').write('\n'.join(['-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-proc:none','-cp',jcp,'-d',jout]+javas+rfiles))
r2=subprocess.run(['javac','@'+argf2],capture_output=True,text=True)
cur=None
for line in (r2.stdout+r2.stderr).splitlines():
    m=re.match(r'(/[^:]+\.java):(\d+): error: (.*)',line)
    if m: cur=rel(m.group(1)); errs[cur].append('%s: %s'%(m.group(2),m.group(3)))
def want(f): return not prefixes or any(f.startswith(p) for p in prefixes)
print('kotlinc', 'OK' if kok else 'FAILED', '; files with errors:', len(errs))
if dropped: print('Kotlin files left out because files they use fail:', ' '.join(sorted(dropped)))
for f in sorted(errs):
    if want(f):
        print('==', f, len(errs[f]))
        if prefixes:
            for e in errs[f]: print('   ', e)
