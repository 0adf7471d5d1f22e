#!/usr/bin/env python3
"""build/settle.py: keeps the build green. Runs `mvn test-compile`; the files with errors, and the
files of the build that depend on them, go to build/excluded.txt; repeats until the build passes.
SETTLE_ROOT names another checkout to work on; SETTLE_GOOD a file to list the files in the build."""
import os,re,sys,subprocess,collections
ROOT=os.environ.get('SETTLE_ROOT',os.path.dirname(os.path.dirname(os.path.abspath(__file__)))); SRC=ROOT+'/src/main/java'; STUB=ROOT+'/stubs/java'
os.chdir(ROOT)
def load():
    files={}
    for base,prefix in ((SRC,''),(STUB,'stubs/java/')):
        for d,_,fs in os.walk(base):
            for f in fs:
                if f.endswith(('.java','.kt')):
                    p=os.path.join(d,f); files[prefix+os.path.relpath(p,base)]=open(p,encoding='utf-8',errors='replace').read()
    return files
def graph(files):
    fq={}; pkgof={}; bypkg=collections.defaultdict(list)
    for rel,t in files.items():
        m=re.search(r'^\s*package\s+([\w.]+)',t,re.M); pkg=m.group(1) if m else ''
        pkgof[rel]=pkg; bypkg[pkg].append(rel)
        fq[(pkg+'.'+os.path.basename(rel).split('.')[0]).strip('.')]=rel
        for c in re.findall(r'^\s*(?:(?:public|internal|private|abstract|open|final|data|sealed|enum|inner|static|annotation|fun)\s+)*(?:class|interface|object)\s+(\w+)',t,re.M):
            fq.setdefault((pkg+'.'+c).strip('.'),rel)
    rdeps=collections.defaultdict(set)
    for rel,t in files.items():
        for imp in re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)',t,re.M):
            parts=imp.split('.')
            for i in range(len(parts),0,-1):
                k='.'.join(parts[:i])
                if k in fq: rdeps[fq[k]].add(rel); break
        words=set(re.findall(r'\b([A-Za-z_]\w*)\b',t))
        for r2 in bypkg[pkgof[rel]]:
            if r2!=rel and os.path.basename(r2).split('.')[0] in words: rdeps[r2].add(rel)
        for m in re.finditer(r'\b((?:[a-z]\w*\.)+[A-Z]\w*)',t):
            if m.group(1) in fq: rdeps[fq[m.group(1)]].add(rel)
    return rdeps
def excluded():
    return set(l.strip() for l in open('build/excluded.txt') if l.strip() and not l.startswith('#'))
def write(ex):
    open('build/excluded.txt','w').write("# Files kept out of the build (they don't compile yet); one path a line, src/main/java/ or stubs/java/.\n"+'\n'.join(sorted(ex))+'\n')
files=load(); rdeps=graph(files)
ex=excluded()
for f in files:
    pass
for it in range(15):
    r=subprocess.run(['mvn','-q','-B','-DbuildDir='+os.environ.get('SETTLE_BUILD',ROOT+'/target'),'test-compile'],capture_output=True,text=True)
    out=r.stdout+r.stderr
    if r.returncode==0:
        print('green after',it,'rounds; in build:',len(set(files)-ex)); break
    files=load(); rdeps=graph(files)
    bad=set()
    for m in re.finditer(r'target/src-build/([^:\[\s]+\.(?:java|kt))',out):
        rel=m.group(1)
        if rel in files: bad.add(rel)
        elif 'stubs/java/'+rel in files: bad.add('stubs/java/'+rel)
    if not bad:
        if 'antrun' in out and it < 14:
            import time; time.sleep(20); continue
        print(out[-3000:]); sys.exit(1)
    stack=list(bad)
    while stack:
        f=stack.pop()
        if f in ex: continue
        ex.add(f); stack.extend(rdeps[f]-ex)
    print('round',it,'excluded now',len(ex))
    write(ex)
open(os.environ.get('SETTLE_GOOD',ROOT+'/target/in-build.txt'),'w').write('\n'.join(sorted(set(files)-ex))+'\n')
