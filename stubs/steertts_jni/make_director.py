#!/usr/bin/env python3
"""STAND-IN for the on-device director model: writes src/main/assets/model/director.bin.

The real director.bin is a learned model and is not rebuilt. This writes the hand-set weights
that director_jni.c (the stand-in native director) reads; the layout is described at the top of
that file. Features, in order: bias, length (words / 15), '!' share, question, hesitation
(ellipsis or dash), dialogue, speaker, first in paragraph, last in paragraph, commas per word,
capitals (shouting), one-sentence paragraph, then one cue-word share per mood.

Run from anywhere: python3 stubs/steertts_jni/make_director.py
"""
import os
import struct

BASE = ["bias", "length", "bang", "question", "hesitation", "dialogue", "speaker",
        "first", "last", "commas", "capitals", "single"]

# Music moods (names SceneDirector's families know) and their cue-word stems.
MOODS = [
    ("calm", ["quiet", "gentle", "soft", "slow", "peace", "still", "rest", "sleep", "breeze",
              "calm", "silent", "warm", "sigh", "drift", "meadow", "garden"]),
    ("joyful", ["laugh", "happy", "joy", "smil", "bright", "sun", "love", "danc", "sing", "cheer",
                "delight", "glad", "giggl", "celebrat", "wonderful", "hug"]),
    ("action", ["run", "ran", "fight", "chase", "jump", "shout", "crash", "rush", "fast", "grab",
                "race", "escap", "attack", "fire", "hurr", "leap", "punch", "sprint"]),
    ("tense", ["dark", "shadow", "fear", "afraid", "creep", "whisper", "strange", "danger",
               "cold", "blood", "scream", "trembl", "silence", "lurk", "suddenly", "watch"]),
]

# Control rows: feature name -> weight; unnamed features weigh 0. Order: rate, loud, f0_med,
# f0_iqr, f0_end, pause.
CONTROLS = [
    {"bang": 0.30, "question": 0.10, "hesitation": -0.40, "dialogue": 0.15, "last": -0.15,
     "length": -0.10, "mood:action": 0.60, "mood:tense": 0.20, "mood:calm": -0.40},
    {"bang": 0.80, "capitals": 1.20, "hesitation": -0.30, "dialogue": 0.10, "mood:action": 0.40,
     "mood:calm": -0.30, "mood:tense": -0.20},
    {"bang": 0.40, "question": 0.30, "dialogue": 0.10, "mood:joyful": 0.40, "mood:tense": -0.20,
     "mood:calm": -0.10},
    {"bang": 0.60, "question": 0.40, "dialogue": 0.30, "length": -0.10, "mood:joyful": 0.50,
     "mood:calm": -0.40, "mood:tense": -0.20},
    {"question": 1.20, "last": -0.50, "bang": -0.20, "hesitation": 0.20, "single": -0.10},
    {"last": 0.80, "hesitation": 0.60, "commas": 0.30, "single": 0.30, "first": -0.10,
     "mood:action": -0.40, "mood:calm": 0.30, "mood:tense": 0.20},
]

# Music head: one logit row per mood, then intensity and awe.
MUSIC = [
    {"bias": 0.50, "length": 0.20, "mood:calm": 3.0, "bang": -0.50},
    {"dialogue": 0.20, "bang": 0.40, "mood:joyful": 3.0},
    {"bang": 0.80, "capitals": 0.60, "mood:action": 3.0},
    {"question": 0.30, "hesitation": 0.60, "mood:tense": 3.0},
    {"bias": -0.50, "bang": 1.20, "capitals": 1.50, "dialogue": 0.20, "mood:action": 0.80,
     "mood:tense": 0.60, "mood:calm": -0.60},
    {"bias": -2.00, "first": 1.50, "single": 0.80, "bang": 0.80, "hesitation": 0.50},
]


def row(weights, names):
    unknown = set(weights) - set(names)
    assert not unknown, unknown
    return [weights.get(n, 0.0) for n in names]


def build():
    names = BASE + ["mood:" + m for m, _ in MOODS]
    out = bytearray(b"STDR")
    out += struct.pack("<IIII", 1, len(names), len(CONTROLS), len(MOODS))
    for mood, cues in MOODS:
        b = mood.encode()
        out += struct.pack("<B", len(b)) + b + struct.pack("<H", len(cues))
        for c in cues:
            c = c.encode()
            out += struct.pack("<B", len(c)) + c
    for w in CONTROLS + MUSIC:
        out += struct.pack("<%df" % len(names), *row(w, names))
    return bytes(out)


if __name__ == "__main__":
    root = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
    path = os.path.join(root, "src", "main", "assets", "model", "director.bin")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    data = build()
    with open(path, "wb") as f:
        f.write(data)
    print("%s: %d bytes" % (path, len(data)))
