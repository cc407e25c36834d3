#!/usr/bin/env python3
"""Copies classes of the android-all jar into the compile output with the hidden (@hide) methods
that clash with the app's own members removed. The public Android SDK the app was written against
has no such methods; android-all, the Robolectric runtime jar the build compiles against, does.
Robolectric still runs on the untouched jar (it loads android.* from android-all first).
Usage: strip-hidden.py ANDROID_ALL_JAR OUT_DIR"""
import os, struct, sys, zipfile

# class -> (method name, descriptor) pairs to drop
HIDDEN = {
    'android/content/Context': [('getUserId', '()I')],
    'android/content/ContextWrapper': [('getUserId', '()I')],
}

def strip(data, drop):
    pos = 10
    count = struct.unpack_from('>H', data, 8)[0]
    utf8 = {}
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from('>H', data, pos + 1)[0]
            utf8[i] = data[pos + 3:pos + 3 + length].decode('utf-8', 'replace')
            pos += 3 + length
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            raise ValueError('constant tag %d' % tag)
        i += 1
    pos += 6
    interfaces = struct.unpack_from('>H', data, pos)[0]
    pos += 2 + 2 * interfaces

    def member_end(p):
        attributes = struct.unpack_from('>H', data, p + 6)[0]
        p += 8
        for _ in range(attributes):
            p += 6 + struct.unpack_from('>I', data, p + 2)[0]
        return p

    fields = struct.unpack_from('>H', data, pos)[0]
    pos += 2
    for _ in range(fields):
        pos = member_end(pos)
    methods_at = pos
    methods = struct.unpack_from('>H', data, pos)[0]
    pos += 2
    kept = []
    for _ in range(methods):
        end = member_end(pos)
        name, descriptor = struct.unpack_from('>HH', data, pos + 2)
        if (utf8[name], utf8[descriptor]) not in drop:
            kept.append(data[pos:end])
        pos = end
    return data[:methods_at] + struct.pack('>H', len(kept)) + b''.join(kept) + data[pos:]

jar, out = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(jar) as archive:
    for name, drop in HIDDEN.items():
        target = os.path.join(out, name + '.class')
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, 'wb') as f:
            f.write(strip(archive.read(name + '.class'), drop))
