package com.prinetro.fununialibrary

/** نوع عملیات/آیکن یک ردیف کتاب در لیست‌ها (یکسان در همهٔ صفحات). */
enum class BookListActionKind {
    Volume,   // کتاب چندجلدی
    /**
     * Any non-blank own URL that is neither gdrive: nor http(s) lands here.
     */
    Phone,    // آدرس اختصاصی محلی (گوشی)
    Link,     // آدرس اختصاصی تحت وب (http/https)
    Drive,    // آدرس اختصاصی گوگل درایو (gdrive:)
    Download, // بدون آدرس اختصاصی و بدون فایل محلی → دانلود
    Delete,   // حذف فایل دانلود شده
    ;
}
