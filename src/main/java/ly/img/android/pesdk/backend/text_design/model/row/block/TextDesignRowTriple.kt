/*
 * Lays out the words as three lines: two lines stacked in one column, beside a single line in
 * another column, all scaled to fill the row width. The lines are measured at DUMMY_ROW_HEIGHT,
 * and the stacked pair is fitted into that height. The pair is then fitted as one block together
 * with the lone line into the row width, and the pair is rescaled to the block's new width.
 * Orientation chooses which joined line stands alone and which column starts at x = 0. The
 * resulting height is written into the inherited size before the elements are returned.
 */
package ly.img.android.pesdk.backend.text_design.model.row.block

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.TextDesignUtils
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

class TextDesignRowTriple(words: Words, width: Float, attributes: TextDesignAttributes, var orientation: Orientation = Orientation.left) :
    TextDesignRow(words, width, attributes) {
    /**
     * With left, the first two joined lines are stacked in the column at x = 0. With right, the
     * first joined line stands alone at x = 0 and the other two are stacked after it.
     */
    enum class Orientation {
        right,
        left
    }

    companion object {
        @JvmField
        var RELATIVE_OFFSET_BETWEEN_ROWS = 0.05f            // Gap between the two stacked rows, relative to their height
        @JvmField
        var RELATIVE_OFFSET_BETWEEN_COLUMNS = 0.02f         // Gap between the two columns, relative to the row width

        const val NUMBER_OF_ROWS = 3
        const val DUMMY_ROW_HEIGHT = TextDesignRow.RENDER_FONT_SIZE

    }

    override fun calculateLayoutElements(): List<TextDesignElement> {
        // No words means no elements, and size.height is left unchanged.
        if (words.size <= 0) {
            return arrayListOf()
        }

        val lines = when (orientation) {
            Orientation.left -> {
                val joinedRows = words.joined(3)
                arrayOf(
                    joinedRows[0],
                    joinedRows[1],
                    joinedRows[2]
                )
            }
            Orientation.right -> {
                // Rotated so that lines[2], the lone line, is the first joined line in this
                // orientation.
                val joinedRows = words.joined(3)
                arrayOf(
                    joinedRows[1],
                    joinedRows[2],
                    joinedRows[0]
                )
            }
        }
        val fontMetrics = DrawableFont(attributes.font)

        val lineBoundings = arrayOf(
            fontMetrics.boundsOf(lines[0], DUMMY_ROW_HEIGHT),
            fontMetrics.boundsOf(lines[1], DUMMY_ROW_HEIGHT),
            fontMetrics.boundsOf(lines[2], DUMMY_ROW_HEIGHT)
        )
        // The stacked pair gets DUMMY_ROW_HEIGHT minus the row gap, e.g. 1000 - 1000 * 0.05 = 950.
        // Entries 0 to 3 are read below as the first line's width and height, then the second
        // line's width and height.
        val verticallyGroupedSizes = TextDesignUtils.fitTwoInHeight(
            DUMMY_ROW_HEIGHT - DUMMY_ROW_HEIGHT * RELATIVE_OFFSET_BETWEEN_ROWS,
            lineBoundings[0].width,
            lineBoundings[0].height,
            lineBoundings[1].width,
            lineBoundings[1].height
        )

        // The pair is passed as one block, verticallyGroupedSizes[0] wide and DUMMY_ROW_HEIGHT
        // tall. For a width of 1000, both blocks share 980 units and the other 20 form the column
        // gap. Entries 0 and 1 come back as the block's width and height, entries 2 and 3 as the
        // lone line's.
        val horizontallyGroupedSizes = TextDesignUtils.fitTwoInWidth(
            size.width - size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS,
            verticallyGroupedSizes[0],
            DUMMY_ROW_HEIGHT,
            lineBoundings[2].width,
            lineBoundings[2].height
        )

        // Rescales the pair's four values to the block width chosen above, e.g. a block shrunk
        // from 980 to 490 halves all four values.
        val totalGroupScale = horizontallyGroupedSizes[0] / verticallyGroupedSizes[0]
        for (i in verticallyGroupedSizes.indices) {
            verticallyGroupedSizes[i] *= totalGroupScale
        }

        val leftColumnX: Float
        val rightColumnX: Float
        // Whichever column comes first starts at 0, and the other starts after that column's
        // fitted width plus the column gap.
        when (orientation) {
            Orientation.left -> {
                leftColumnX = 0f
                rightColumnX = leftColumnX + horizontallyGroupedSizes[0] + size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
            }
            Orientation.right -> {
                rightColumnX = 0f
                leftColumnX = rightColumnX + horizontallyGroupedSizes[2] + size.width * RELATIVE_OFFSET_BETWEEN_COLUMNS
            }
        }

        val textAreas = arrayOf(
            MultiRect.obtain().apply {
                left = leftColumnX
                top = 0f
                right = left + verticallyGroupedSizes[0]
                bottom = top + verticallyGroupedSizes[1]
            },
            MultiRect.obtain().apply {
                left = leftColumnX
                // The second stacked line sits below the first, separated by a gap derived from
                // the block's fitted height.
                top = verticallyGroupedSizes[1] + horizontallyGroupedSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS
                right = left + verticallyGroupedSizes[2]
                bottom = top + verticallyGroupedSizes[3]
            },
            MultiRect.obtain().apply {
                left = rightColumnX
                top = 0f
                right = left + horizontallyGroupedSizes[2]
                bottom = top + horizontallyGroupedSizes[3]
            }
        )

        // Height is the fitted block height plus the row gap fraction, e.g. 400 + 400 * 0.05 =
        // 420.
        size.height = horizontallyGroupedSizes[1] + horizontallyGroupedSizes[1] * RELATIVE_OFFSET_BETWEEN_ROWS

        // Element i pairs lines[i] with textAreas[i], so the lone line is always the third
        // element.
        return List(TextDesignRowTriple.NUMBER_OF_ROWS) { i ->
            TextDesignElement(lines[i], textAreas[i], attributes.font, fixOffset = true)
        }
    }
}
