/*
 * Checks the generated data binding for activity_work_order_list. Inflating through the binding
 * finds the layout's list view and strips the root's layout tag. The mapper refuses a view whose
 * root tag names a layout variant it doesn't know.
 */
package com.evrevik.portal.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.test.core.app.ApplicationProvider
import com.evrevik.portal.DataBinderMapperImpl
import com.evrevik.portal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityWorkOrderListBindingTest {
    private val inflater = LayoutInflater.from(ApplicationProvider.getApplicationContext())

    @Test
    fun inflateBindsTheLayoutsTextView() {
        val binding = ActivityWorkOrderListBinding.inflate(inflater)

        val root = binding.root as LinearLayout
        // The binding's field is the very view inside the inflated tree, not a copy.
        assertSame(root.findViewById(R.id.workOrderList), binding.workOrderList)
        // The binding takes the layout tag off its root once bound.
        assertNull(root.tag)
    }

    @Test
    fun aViewWithAnotherTagIsRefused() {
        val view = inflater.inflate(R.layout.activity_work_order_list, null)
        // A tag naming a variant of the layout that the mapper has no binding for.
        view.tag = "layout/activity_work_order_list_1"

        val error = runCatching {
            // The mapper is called directly, so the tag check's exception comes back through
            // runCatching with its message intact.
            DataBinderMapperImpl().getDataBinder(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_work_order_list)
        }.exceptionOrNull()

        assertEquals(
            "The tag for activity_work_order_list is invalid. Received: layout/activity_work_order_list_1",
            error?.message
        )
    }
}
