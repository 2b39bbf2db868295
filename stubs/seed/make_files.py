#!/usr/bin/env python3
"""Makes the binary seed files of the backend stand-in (stubs/seed/files): for each book of
stubs/seed/catalogue.json a small PDF of a few pages (its bookUrl), its "-preview.pdf" (first page)
and a one-colour PNG cover (its book_image_link); and the app update file that the version check's
apk_url names, an archive that is not signed with the app's key (the app must refuse to install it).
Run once; the outputs are committed."""
import json, os, struct, zipfile, zlib

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, "files")


def pdf(title, pages):
    objs = ["<< /Type /Catalog /Pages 2 0 R >>", None, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    kids = []
    for p in range(pages):
        text = "%s - page %d of %d" % (title, p + 1, pages)
        stream = "BT /F1 18 Tf 40 400 Td (%s) Tj ET" % text.replace("(", "[").replace(")", "]")
        objs.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
        objs.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Contents %d 0 R "
                    "/Resources << /Font << /F1 3 0 R >> >> >>" % len(objs))
        kids.append("%d 0 R" % len(objs))
    objs[1] = "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), pages)
    body, offsets = b"%PDF-1.4\n", []
    for i, o in enumerate(objs):
        offsets.append(len(body))
        body += ("%d 0 obj\n%s\nendobj\n" % (i + 1, o)).encode("latin-1")
    xref = len(body)
    body += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)).encode()
    body += "".join("%010d 00000 n \n" % off for off in offsets).encode()
    body += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()
    return body


def png(rgb, w=60, h=90):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def main():
    seed = json.load(open(os.path.join(here, "catalogue.json"), encoding="utf-8"))
    os.makedirs(out, exist_ok=True)
    for i, b in enumerate(seed["books"]):
        name = os.path.basename(b["bookUrl"])
        pages = 3 + i % 3
        with open(os.path.join(out, name), "wb") as f:
            f.write(pdf(b["bookTitle_en"], pages))
        with open(os.path.join(out, name[:-4] + "-preview.pdf"), "wb") as f:
            f.write(pdf(b["bookTitle_en"] + " (preview)", 1))
        with open(os.path.join(out, os.path.basename(b["book_image_link"])), "wb") as f:
            f.write(png(((40 * i) % 256, 120, (255 - 30 * i) % 256)))
    with zipfile.ZipFile(os.path.join(out, os.path.basename(seed["catalogue"]["apk_url"])), "w") as z:
        z.writestr("README.txt", "Stand-in update file: not an APK signed with the app's key.\n")


if __name__ == "__main__":
    main()
