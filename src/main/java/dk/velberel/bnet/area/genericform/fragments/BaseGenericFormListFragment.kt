package dk.velberel.bnet.area.genericform.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.models.FormListItemModelWrapper
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.views.CustomIconValueView

/**
 * A screen listing server forms: a top bar, the list (section header rows and form rows) and an
 * empty view over the list. A tap on a form row goes to onClick with its CustomIconValueView.
 * Subclasses set up the top bar and view models themselves.
 */
abstract class BaseGenericFormListFragment : BaseFragment(), View.OnClickListener {

    protected lateinit var mToolbar: MenuTopbar
    protected lateinit var mRecycleView: RecyclerView
    protected lateinit var emptyListView: EmptyListView

    protected abstract fun setupToolbar()

    protected abstract fun initViewModels()

    override fun getRealView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_generic_form_list, container, false)
        mToolbar = view.findViewById(R.id.generic_form_list_topbar)
        mRecycleView = view.findViewById(R.id.generic_form_list_recycler)
        mRecycleView.layoutManager = LinearLayoutManager(context)
        emptyListView = view.findViewById(R.id.generic_form_list_empty)
        return view
    }

    /** Shows the rows in order: header rows by their title, form rows by the form's name. */
    protected fun initAdapterWithHeaders(rows: List<FormListItemModelWrapper>) {
        mRecycleView.adapter = object : GenericAdapter<FormListItemModelWrapper>(context, rows) {
            override fun getItemViewType(position: Int) = if (getItem(position).isHeader) 0 else 1

            override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val row: View = if (viewType == 0) {
                    TextView(parent.context).apply {
                        setTypeface(typeface, Typeface.BOLD)
                        setPadding(32, 32, 32, 8)
                    }
                } else {
                    CustomIconValueView(parent.context).apply { setOnClickListener(this@BaseGenericFormListFragment) }
                }
                row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return object : RecyclerView.ViewHolder(row) {}
            }

            override fun onBindData(holder: RecyclerView.ViewHolder, item: FormListItemModelWrapper, position: Int) {
                val row = holder.itemView
                if (row is CustomIconValueView) {
                    val model = CustomGenericIconValueModel<FormListItemModel?>(item.item?.displayName)
                    model.associatedDataModel = item.item
                    row.setModel(model)
                } else {
                    (row as TextView).text = item.title
                }
            }
        }
    }

    /** After a failed load: no rows, the empty view and an error message. */
    protected fun resetFormWithError() {
        mRecycleView.adapter = null
        emptyListView.setModel(CustomEmptyListModel<Any?>(true))
        Toast.makeText(context, R.string.general_error, Toast.LENGTH_SHORT).show()
    }

    /** The text shown over the list while it has nothing to show. */
    class EmptyListView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
        fun setModel(model: CustomEmptyListModel<Any?>) {
            visibility = if (model.isVisible) VISIBLE else GONE
        }
    }
}
