package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

/**
 * Holds the old and new rows together with the [DiffUtil.DiffResult] computed between them.
 */
data class RowDiffUtilResult (val oldRows: List<Row>?, val newRows: List<Row>?, val result: DiffUtil.DiffResult)
