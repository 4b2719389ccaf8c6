package unnamed

import com.chad.library.adapter.base.BaseQuickAdapter

/** The adapter that [AdapterBinder.bind] was given. */
class AdapterBinding(val adapter: BaseQuickAdapter<*, *>)
