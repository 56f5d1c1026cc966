/*
 * Stub server (stubs/server): documents built from stored data: zips (java.util.zip), plain
 * one-font PDFs of text lines, CSV, and minimal .xlsx workbooks (one sheet of cells).
 */
package com.evrevik.portal.stub

import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets.ISO_8859_1
import java.nio.charset.StandardCharsets.UTF_8
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object Docs {
    /** A zip of (name, bytes) entries; repeated names get a number. */
    fun zip(entries: List<Pair<String, ByteArray>>): ByteArray {
        val out = ByteArrayOutputStream()
        val used = HashSet<String>()
        ZipOutputStream(out).use { z ->
            for ((name, bytes) in entries) {
                var n = name
                var k = 1
                while (!used.add(n)) n = name.substringBeforeLast('.') + " (${k++})" + name.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }
                z.putNextEntry(ZipEntry(n))
                z.write(bytes)
                z.closeEntry()
            }
        }
        return out.toByteArray()
    }

    private fun pdfText(s: String): String =
        s.map { ch -> if (ch.code in 32..126) ch else '?' }.joinToString("")
            .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")

    /** A US Letter PDF: the title in bold, then the lines in Helvetica, 48 lines a page. */
    fun pdf(title: String, lines: List<String>): ByteArray {
        val pages = lines.chunked(48).ifEmpty { listOf(emptyList()) }
        val objects = mutableListOf<String>()
        val pageIds = pages.indices.map { 5 + it * 2 }
        objects += "<< /Type /Catalog /Pages 2 0 R >>"
        objects += "<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pages.size} >>"
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold >>"
        pages.forEachIndexed { n, page ->
            val content = StringBuilder("BT /F2 16 Tf 50 750 Td (${pdfText(title)}) Tj ET\n")
            content.append("BT /F1 10 Tf 50 724 Td 14 TL\n")
            page.forEach { content.append("(${pdfText(it)}) Tj T*\n") }
            content.append("ET\nBT /F1 8 Tf 50 30 Td (Page ${n + 1} of ${pages.size}) Tj ET\n")
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents ${pageIds[n] + 1} 0 R " +
                "/Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> >>"
            objects += "<< /Length ${content.toString().toByteArray(ISO_8859_1).size} >>\nstream\n$content\nendstream"
        }
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = mutableListOf<Int>()
        objects.forEachIndexed { i, o ->
            offsets += out.toString().toByteArray(ISO_8859_1).size
            out.append("${i + 1} 0 obj\n$o\nendobj\n")
        }
        val xref = out.toString().toByteArray(ISO_8859_1).size
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(ISO_8859_1)
    }

    /** CSV with quoted fields where needed. */
    fun csv(rows: List<List<Any?>>): ByteArray = rows.joinToString("\r\n", postfix = "\r\n") { row ->
        row.joinToString(",") { v ->
            val s = v?.toString() ?: ""
            if (s.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
        }
    }.toByteArray(UTF_8)

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun column(i: Int): String {
        var n = i + 1
        val sb = StringBuilder()
        while (n > 0) { val r = (n - 1) % 26; sb.insert(0, 'A' + r); n = (n - 1) / 26 }
        return sb.toString()
    }

    /** A one-sheet .xlsx: numbers as numbers, the rest as inline strings. */
    fun xlsx(sheet: String, rows: List<List<Any?>>): ByteArray {
        val head = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
        val ns = "http://schemas.openxmlformats.org"
        val data = StringBuilder()
        rows.forEachIndexed { r, row ->
            data.append("<row r=\"${r + 1}\">")
            row.forEachIndexed { c, v ->
                val ref = "${column(c)}${r + 1}"
                if (v is Number) data.append("<c r=\"$ref\"><v>$v</v></c>")
                else data.append("<c r=\"$ref\" t=\"inlineStr\"><is><t>${xml(v?.toString() ?: "")}</t></is></c>")
            }
            data.append("</row>")
        }
        return zip(listOf(
            "[Content_Types].xml" to (head + "<Types xmlns=\"$ns/package/2006/content-types\">" +
                "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>" +
                "<Default Extension=\"xml\" ContentType=\"application/xml\"/>" +
                "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>" +
                "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>" +
                "</Types>").toByteArray(UTF_8),
            "_rels/.rels" to (head + "<Relationships xmlns=\"$ns/package/2006/relationships\">" +
                "<Relationship Id=\"rId1\" Type=\"$ns/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/>" +
                "</Relationships>").toByteArray(UTF_8),
            "xl/workbook.xml" to (head + "<workbook xmlns=\"$ns/spreadsheetml/2006/main\" xmlns:r=\"$ns/officeDocument/2006/relationships\">" +
                "<sheets><sheet name=\"${xml(sheet)}\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>").toByteArray(UTF_8),
            "xl/_rels/workbook.xml.rels" to (head + "<Relationships xmlns=\"$ns/package/2006/relationships\">" +
                "<Relationship Id=\"rId1\" Type=\"$ns/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/>" +
                "</Relationships>").toByteArray(UTF_8),
            "xl/worksheets/sheet1.xml" to (head + "<worksheet xmlns=\"$ns/spreadsheetml/2006/main\"><sheetData>$data</sheetData></worksheet>").toByteArray(UTF_8),
        ))
    }

    const val XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
}
