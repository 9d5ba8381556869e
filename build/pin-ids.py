"""Pins the ids of the resources that the app ships to the numbers in the committed R.java.

Writes values/public.xml (and ids.xml for the view ids) into the copy of res given, for every
R.java entry that the copy defines; a style's dots stand as '_' in R.java.
"""
import os, re, sys

r_java, res = sys.argv[1], sys.argv[2]
ids, kind = {}, None
for line in open(r_java):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'public static int (\w+) = (\d+);', line)
    if m and kind != 'R':
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for name in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, name)
        if kind == 'values':
            text = open(path, encoding='utf-8').read()
            for tag, typ, item in re.findall(r'<(\w+)(?: type="(\w+)")? name="([^"]+)"', text):
                defined.add((typ if tag == 'item' and typ else tag, item))
            for item in re.findall(r'@\+id/(\w+)', text):
                defined.add(('id', item))
        else:
            defined.add((kind, name.split('.')[0]))
            if kind == 'layout':
                for item in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                    defined.add(('id', item))

names = {(kind, name.replace('.', '_')): name for kind, name in defined}
public, view_ids = [], []
for (kind, name), number in sorted(ids.items(), key=lambda e: e[1]):
    if (kind, name) in names:
        public.append(f'  <public type="{kind}" name="{names[(kind, name)]}" id="0x{number:08x}"/>')
        if kind == 'id':
            view_ids.append(f'  <item type="id" name="{name}"/>')
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
with open(os.path.join(res, 'values', 'zz_public.xml'), 'w') as f:
    f.write('<resources>\n' + '\n'.join(public) + '\n</resources>\n')
with open(os.path.join(res, 'values', 'zz_ids.xml'), 'w') as f:
    f.write('<resources>\n' + '\n'.join(view_ids) + '\n</resources>\n')
