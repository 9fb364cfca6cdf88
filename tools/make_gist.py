#!/usr/bin/env python3
"""Writes src/main/assets/gist.bin, the small word-vector table that Gist.java loads.

Format (as Gist.java reads it, little-endian): b"GIST", int version 1, int token count, int
dimension, int unknown-token id, one float scale per token, token count x dimension int8 codes,
then the vocabulary, one token per line, with no newline after the last.

The vocabulary is the tokens Gist's BERT-style tokenizer produces for everyday English: [UNK],
punctuation marks (each its own token), common lowercase words, common suffix pieces ("##ing")
and every single letter and digit, plain and as "##" continuation, so that any ASCII word splits
into pieces. Each row is a hashed random projection (deterministic seed): a vector of the token
plus a vector shared by tokens of the same stem ("walk", "walked"), so sentences that share words
sum to closer vectors than sentences that don't. Function words, punctuation and single letters
get small rows, so shared content words count most.

Python 3 standard library only; nothing is downloaded. Run: python3 tools/make_gist.py
"""
import hashlib
import math
import os
import random
import struct

SEED = "gist-table-1"
DIM = 64

# Words that carry little meaning; their rows are scaled down.
FUNCTION = """
a an the and or but if then so than that this these those there here when where while what which
who whom whose why how all any both each few more most other some such no nor not only own same
too very can will just should would could may might must shall do does did done doing be is am
are was were been being have has had having i me my mine we us our ours you your yours he him his
she her hers it its they them their theirs of at by for with about against between into through
during before after above below to from up down in out on off over under again further once also
as s t ll re ve d m o y now yet still even ever every let one
""".split()

CONTENT = """
time year years day days week weeks month months today tomorrow yesterday morning night evening
hour hours minute minutes moment moments people person man men woman women child children family
friend friends mother father parents son daughter brother sister wife husband baby boy girl home
house room door window car road street city town country world state states nation government
president minister party election vote law court police war army peace company business market
money price prices cost bank job jobs work worker workers school student students teacher class
university study studies research science scientist data health doctor hospital patient disease
water food fire air light power energy oil gas climate weather rain snow sun sea river land earth
tree trees garden field animal dog cat bird fish horse book books story stories news report
article page word words name question answer problem idea fact case point part place area side
end start group team game games player players music song film movie art picture phone
email message letter computer internet online software system app technology video plan plans
change changes number numbers level rate rates life death body head face eye eyes hand hands
heart mind voice kind way ways thing things lot something nothing everything anything someone
everyone nobody reason result results service services support issue issues policy program
project community public private social local national international history future past
attack crisis deal deals trade tax taxes budget economy growth sales profit
say says said tell told ask asked asks make makes made get gets got go goes went gone come came
comes see saw seen look looked looks know knew known think thought take took taken give gave
given find found want wanted use used need needed try tried leave left call called feel felt
become became keep kept begin began help helped turn turned show showed hear heard play played
run ran move moved live lived believe bring brought happen happened write wrote sit sat stand
stood lose lost pay paid meet met include included continue set learn learned lead led
understand watch watched follow followed stop stopped create created speak spoke read spend
spent grow grew open opened walk walked win won offer offered remember love loved consider
appear buy bought wait waited serve die died send sent expect build built stay fall fell cut
reach kill killed remain suggest raise pass sell sold require decide decided return explain
hope hoped develop carry break broke receive agree agreed close closed rise rose drive drove
good better best bad worse worst new old young great big small large little long short high low
right wrong early late important different real sure free full hard easy clear possible
able human major certain recent strong true false happy sad dark bright
quiet loud fast slow hot cold warm first last next second third many much several
""".split()

SUFFIXES = """
s es ed ing ly er ers est ion ions tion tions ness ment ments ful less able ible al ity ive ous
y ies ied ish ism ist ists ize ized en
""".split()

# Punctuation marks Gist splits off as tokens: the ASCII ranges of its isPunctuation, plus the
# common typographic quotes and dashes.
PUNCT = [chr(c) for c in list(range(33, 48)) + list(range(58, 65)) + list(range(91, 97))
         + list(range(123, 127))] + list("\u2018\u2019\u201c\u201d\u2013\u2014\u2026\u00ab\u00bb\u00a1\u00bf")

CHARS = [chr(c) for c in range(ord("a"), ord("z") + 1)] + [str(d) for d in range(10)]


def vocabulary():
    seen, out = set(), []

    def add(t):
        if t not in seen:
            seen.add(t)
            out.append(t)

    add("[UNK]")
    for t in PUNCT + CHARS + FUNCTION + CONTENT:
        add(t)
    for t in SUFFIXES + CHARS:
        add("##" + t)
    return out


def stem(word):
    """A crude stem, shared by inflected forms: walk, walks, walked, walking."""
    for suf in ("ing", "ed", "es", "s", "ly", "er", "est"):
        if word.endswith(suf) and len(word) - len(suf) >= 3:
            return word[: -len(suf)]
    return word


def gaussian(key):
    """A deterministic random unit-variance vector for a key."""
    rnd = random.Random(int.from_bytes(hashlib.sha256((SEED + "|" + key).encode()).digest()[:8], "little"))
    return [rnd.gauss(0.0, 1.0) for _ in range(DIM)]


def row(token):
    if token == "[UNK]":
        return [0.0] * DIM, 0.0
    v = gaussian("tok:" + token)
    if token.isalpha() and len(token) > 1:
        s = gaussian("stem:" + stem(token))
        v = [a + b for a, b in zip(v, s)]
    n = math.sqrt(sum(x * x for x in v)) or 1.0
    v = [x / n for x in v]
    if token in PUNCT:
        weight = 0.05
    elif token in FUNCTION:
        weight = 0.25
    elif token.startswith("##") or len(token) == 1:
        weight = 0.2 if token[2:] in CHARS or len(token) == 1 else 0.3
    else:
        weight = 1.0
    return v, weight


def build():
    vocab = vocabulary()
    assert all("\n" not in t and t == t.strip() for t in vocab)
    scales, codes = [], bytearray()
    for t in vocab:
        v, weight = row(t)
        peak = max(abs(x) for x in v)
        scale = weight * peak / 127.0 if peak > 0 else 0.0
        scales.append(scale)
        for x in v:
            codes += struct.pack("<b", max(-127, min(127, round(x / peak * 127))) if peak > 0 else 0)
    out = bytearray(b"GIST")
    out += struct.pack("<iiii", 1, len(vocab), DIM, 0)
    out += struct.pack("<%df" % len(scales), *scales)
    out += codes
    out += "\n".join(vocab).encode("utf-8")
    return bytes(out)


if __name__ == "__main__":
    path = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))),
                        "src", "main", "assets", "gist.bin")
    data = build()
    with open(path, "wb") as f:
        f.write(data)
    print("%s: %d bytes, %d tokens x %d" % (path, len(data), len(vocabulary()), DIM))
