package kr.co.velvinix.truestepsigong.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A view group that inflates the layout named by getLayoutRes into itself when it is built, so
 * subclasses can look up their child views right away.
 */
abstract class CustomView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    init {
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
    }

    abstract fun getLayoutRes(): Int
}
