#!/usr/bin/env python3
"""Compute the Gradle-like (highest version wins) transitive closure of a set of
Maven/Google coordinates, treating POM <packaging>aar</packaging> as type aar.

Old AndroidX/Material POMs list their AAR dependencies without <type>aar</type>,
so Maven's own resolver asks for .jar files that do not exist.  This script
walks the POMs itself (downloading them with `mvn dependency:resolve` on a
temporary pom whose dependencies are <type>pom</type>), and prints a flat list
"group:artifact:version:type" that can be pasted into a pom with every
transitive dependency excluded.

usage: aar-closure.py [--force g:a:v ...] [--exclude g:a ...] g:a:v [g:a:v ...]
"""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = "{http://maven.apache.org/POM/4.0.0}"

def vkey(v):
    """Order versions like Gradle/Maven: 1.1.0-alpha01 < 1.1.0-beta02 < 1.1.0-rc01 < 1.1.0."""
    m = re.match(r"^(\d+(?:\.\d+)*)(?:[-.]?(.*))?$", v)
    if not m:
        return ((0,), (0, v))
    nums = tuple(int(x) for x in m.group(1).split("."))
    nums = nums + (0,) * (4 - len(nums))
    q = (m.group(2) or "").lower()
    if not q:
        return (nums, (1, 0, ""))
    word = re.sub(r"[^a-z]", "", q)
    num = int(re.sub(r"\D", "", q) or 0)
    rank = {"alpha": -4, "a": -4, "beta": -3, "b": -3, "m": -5, "milestone": -5, "rc": -2, "cr": -2}.get(word, -1)
    return (nums, (0 if rank < 0 else 2, rank, num))

def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")

def fetch(coords):
    missing = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not missing:
        return
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v in missing)
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write(f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version><packaging>pom</packaging>
<dependencies>{deps}</dependencies></project>""")
    r = subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(d, "pom.xml"),
                        "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"],
                       capture_output=True, text=True)
    if r.returncode != 0:
        # fall back one by one so one bad coordinate does not hide the others
        for c in missing:
            subprocess.run(["mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get",
                            f"-Dartifact={c[0]}:{c[1]}:{c[2]}:pom", "-Dtransitive=false"],
                           capture_output=True, text=True)

def text(el, tag):
    x = el.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None

_pom_cache = {}
def read_pom(g, a, v):
    key = (g, a, v)
    if key in _pom_cache:
        return _pom_cache[key]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch([key])
    root = ET.parse(p).getroot()
    props = {"project.version": v, "version": v, "project.groupId": g, "pom.version": v}
    parent = root.find(NS + "parent")
    pinfo = None
    if parent is not None:
        pinfo = (text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version"))
        pp = read_pom(*pinfo)
        props.update(pp["props"])
        props["project.parent.version"] = pinfo[2]
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()
    def sub(s):
        if s is None:
            return None
        for _ in range(5):
            s2 = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
            if s2 == s:
                break
            s = s2
        return s
    mgmt = dict(_pom_cache[pinfo]["mgmt"]) if pinfo else {}
    dm = root.find(NS + "dependencyManagement")
    if dm is not None:
        for d in dm.iter(NS + "dependency"):
            mgmt[(sub(text(d, "groupId")), sub(text(d, "artifactId")))] = sub(text(d, "version"))
    deps = []
    de = root.find(NS + "dependencies")
    if de is not None:
        for d in de.findall(NS + "dependency"):
            scope = text(d, "scope") or "compile"
            if scope not in ("compile", "runtime") or text(d, "optional") == "true":
                continue
            dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
            dv = sub(text(d, "version")) or mgmt.get((dg, da))
            if dv is None:
                print(f"WARN no version for {dg}:{da} in {g}:{a}:{v}", file=sys.stderr)
                continue
            m = re.match(r"^[\[\(]([^,\]\)]*)", dv)
            if m:
                dv = m.group(1) or dv
            excl = {(text(x, "groupId"), text(x, "artifactId")) for x in d.iter(NS + "exclusion")}
            deps.append((dg, da, dv, excl))
    packaging = text(root, "packaging") or "jar"
    info = {"props": props, "mgmt": mgmt, "deps": deps, "packaging": packaging}
    _pom_cache[key] = info
    return info

def main(argv):
    forced = {}
    excluded = set()
    roots = []
    it = iter(argv)
    for x in it:
        if x == "--force":
            g, a, v = next(it).split(":")
            forced[(g, a)] = v
        elif x == "--exclude":
            excluded.add(tuple(next(it).split(":")))
        else:
            roots.append(tuple(x.split(":")))
    best = {}   # (g,a) -> highest version requested so far (monotonic)
    for g, a, v in roots:
        best[(g, a)] = forced.get((g, a), v)
    while True:
        before = dict(best)
        reach = set()
        frontier = [(g, a) for g, a, v in roots]
        constraints = {}
        while frontier:
            fetch([(g, a, best[(g, a)]) for g, a in frontier])
            nxt = []
            for k in frontier:
                if k in reach:
                    continue
                reach.add(k)
                info = read_pom(k[0], k[1], best[k])
                for dg, da, dv, excl in info["deps"]:
                    dk = (dg, da)
                    if dk in excluded:
                        continue
                    dv = forced.get(dk, dv)
                    if dk not in best or vkey(dv) > vkey(best[dk]):
                        best[dk] = dv
                    if dk not in reach:
                        nxt.append(dk)
                # Gradle publishes its version constraints as dependencyManagement
                for dk, dv in info["mgmt"].items():
                    if dv and dk not in forced and (dk not in constraints or vkey(dv) > vkey(constraints[dk])):
                        constraints[dk] = dv
            frontier = list(dict.fromkeys(nxt))
        for dk, dv in constraints.items():
            if dk in reach and vkey(dv) > vkey(best[dk]):
                best[dk] = dv
        if best == before:
            break
    chosen = {k: best[k] for k in reach}
    # order: every artifact before its dependencies (DFS post-order, reversed),
    # roots in the order given; aapt gives the left-most -S directory priority.
    order, seen = [], set()
    def visit(k):
        if k in seen:
            return
        seen.add(k)
        for dg, da, dv, excl in read_pom(k[0], k[1], chosen[k])["deps"]:
            if (dg, da) in chosen:
                visit((dg, da))
        order.append(k)
    for g, a, v in reversed(roots):
        visit((g, a))
    for k in sorted(chosen):
        visit(k)
    for (g, a) in reversed(order):
        v = chosen[(g, a)]
        t = read_pom(g, a, v)["packaging"]
        t = "aar" if t == "aar" else ("pom" if t == "pom" else "jar")
        print(f"{g}:{a}:{v}:{t}")

if __name__ == "__main__":
    main(sys.argv[1:])
