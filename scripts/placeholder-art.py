#!/usr/bin/env python3
"""Writes the app's missing art as plain placeholders: one solid shape per drawable, in a colour
that tells its kind and state (on: green, off or disabled: gray, others by name)."""
import os, re, struct, subprocess, zlib

ROOT = os.path.join(os.path.dirname(__file__), '..')
OUT = os.path.join(ROOT, 'src/main/res/drawable')

def colour(name):
    if re.search(r'_on$|selected|pressed', name):
        return (0x43, 0xA0, 0x47)
    if re.search(r'_off$|disable|radio_button$|btn_radio_off', name):
        return (0x9E, 0x9E, 0x9E)
    for key, rgb in (('red', (0xE5, 0x39, 0x35)), ('green', (0x2E, 0x7D, 0x32)), ('gray', (0xBD, 0xBD, 0xBD)),
                     ('white', (0xFA, 0xFA, 0xFA)), ('notification', (0xFF, 0xFF, 0xFF)),
                     ('img_', (0x26, 0xA6, 0x9A)), ('segmented', (0x90, 0xCA, 0xF9))):
        if key in name:
            return rgb
    return (0x15, 0x65, 0xC0)

def png(path, rgb, size=48):
    circle = 'circle' in path or 'dot' in path or 'radio' in path
    rows = b''
    for y in range(size):
        row = b'\0'
        for x in range(size):
            inside = not circle or (x - size / 2 + .5) ** 2 + (y - size / 2 + .5) ** 2 <= (size / 2) ** 2
            row += bytes(rgb + ((255,) if inside else (0,)))
        rows += row
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

names = set(re.findall(r'R\.drawable\.(\w+)', subprocess.run(
    ['grep', '-rhoE', r'R\.drawable\.\w+', os.path.join(ROOT, 'src/main/java')], capture_output=True, text=True).stdout))
names |= set(re.findall(r'@drawable/(\w+)', subprocess.run(
    ['grep', '-rhoE', r'@drawable/\w+', os.path.join(ROOT, 'src/main/res')], capture_output=True, text=True).stdout))
os.makedirs(OUT, exist_ok=True)
for name in sorted(names):
    if not any(os.path.exists(os.path.join(OUT, name + ext)) for ext in ('.png', '.xml')):
        png(os.path.join(OUT, name + '.png'), colour(name))
