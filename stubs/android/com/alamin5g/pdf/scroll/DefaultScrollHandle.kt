/* Stand-in for the alamin5g view's scroll handle (see ../PDFView.kt): the stand-in view scrolls by itself. */
package com.alamin5g.pdf.scroll

import android.content.Context

class DefaultScrollHandle(context: Context)
