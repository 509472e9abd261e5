/*
 * Shows a small tag as either a text label or an icon image, and hides the whole view when the
 * chosen kind has nothing to show. The state lives in currentType, text and iconUrl. XML
 * attributes seed this state in init, and later bind, the setters and the tagType property change
 * it. Each of these then calls updateVisibility, which picks the visible child and starts the icon
 * load. bind also colors the text background as a gradient and sets the text color from color
 * strings.
 */
package com.transsion.baseui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import com.transsion.baselib.db.download.CornerBadge
import com.transsion.baseui.R
import databinding.CommonTagBinding
import imageloader.ImageLoader

/**
 * CommonTagView
 * 通用标签视图，可显示文字或图标，支持动态颜色配置。
 */
class CommonTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class TagType {
        TEXT,
        ICON,
    }

    /**
     * The layout is inflated with attachToRoot true, so its text and icon views become direct
     * children of this FrameLayout.
     */
    private val binding = CommonTagBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * This is the backing field for tagType. init and bind write it directly, skipping the setter,
     * and then call updateVisibility themselves.
     */
    private var currentType: TagType = TagType.TEXT

    /** Current tag type. */
    var tagType: TagType
        get() = currentType
        set(value) {
            // Setting the same type again does nothing, so the icon is not reloaded.
            if (currentType == value) return
            currentType = value
            updateVisibility()
        }

    private var text: CharSequence? = null
    private var iconUrl: String? = null
    /**
     * This is read once from the inflated layout so applyColors can restore it when a badge gives
     * no usable text color.
     */
    private val defaultTextColor: Int = binding.commonTagText.currentTextColor

    init {
        clipChildren = false
        clipToPadding = false
        context.obtainStyledAttributes(attrs, R.styleable.CommonTagView).apply {
            // An attribute value of 1 selects ICON; 0, a missing attribute or any other number
            // gives TEXT.
            currentType = when (getInt(R.styleable.CommonTagView_commonTagType, 0)) {
                1 -> TagType.ICON
                else -> TagType.TEXT
            }
            // When the attribute is missing, the text already in the inflated layout is kept.
            text = getString(R.styleable.CommonTagView_commonTagText) ?: binding.commonTagText.text
            iconUrl = getString(R.styleable.CommonTagView_commonTagIconUrl)
        }.recycle()

        binding.commonTagText.text = text
        updateVisibility()
    }

    private fun applyColors(startColor: String?, endColor: String?, textColor: String?) {
        val bgStart = parseColor(startColor)
        val bgEnd = parseColor(endColor)
        val background = createBackgroundDrawable()
        if (background != null) {
            // If only one end color parses, it fills both stops; for example, start "FF0000" with
            // a blank end gives [red, red], a solid fill. If neither parses, the drawable keeps
            // its own colors.
            if (bgStart != null || bgEnd != null) {
                val fallback = bgStart ?: bgEnd!!
                background.colors = intArrayOf(bgStart ?: fallback, bgEnd ?: fallback)
            }
            binding.commonTagText.background = background
        }
        binding.commonTagText.setTextColor(parseColor(textColor) ?: defaultTextColor)

    }

    private fun createBackgroundDrawable(): GradientDrawable? {
        // mutate gives this view its own drawable state, so recoloring does not change other users
        // of the resource. A result that is not a GradientDrawable becomes null, and the
        // background is then left as it was.
        return ContextCompat.getDrawable(context, R.drawable.bg_common_tag_text)
            ?.mutate() as? GradientDrawable
    }

    private fun parseColor(value: String?): Int? {
        val trimmed = value?.trim() ?: return null
        if (trimmed.isEmpty()) return null
        // Bare hex of 6 or 8 characters gets a leading '#', so "80FF0000" becomes "#80FF0000".
        // Other strings go to Color.parseColor unchanged, and anything it rejects yields null.
        val colorValue = if (!trimmed.startsWith("#") && (trimmed.length == 6 || trimmed.length == 8)) {
            "#$trimmed"
        } else {
            trimmed
        }
        return runCatching { Color.parseColor(colorValue) }.getOrNull()
    }

    private fun updateVisibility() {
        val showText = tagType == TagType.TEXT && !this.text.isNullOrEmpty()
        // The icon counts as showable with a non-blank URL or with a drawable already set, for
        // example through setTagIconDrawable.
        val showIcon = tagType == TagType.ICON && (!iconUrl.isNullOrBlank() || binding.commonTagIcon.drawable != null)

        binding.commonTagText.visibility = if (showText) View.VISIBLE else View.GONE
        binding.commonTagIcon.visibility = if (showIcon) View.VISIBLE else View.GONE

        when {
            // A new load is started on every refresh while a URL icon is showing.
            showIcon -> if (!iconUrl.isNullOrBlank()) {
                ImageLoader.with(context).load(iconUrl).into(binding.commonTagIcon)
            }
        }

        visibility = if (showText || showIcon) View.VISIBLE else View.GONE
    }

    /**
     * bind CornerBadge
     */
    fun bind(cornerBadge: CornerBadge?) {
        // A null badge, or a type other than 1 or 2, returns before any state is touched.
        currentType = when (cornerBadge?.type) {
            1 -> TagType.TEXT
            2 -> TagType.ICON
            else -> return
        }

        this.text = cornerBadge?.text
        this.iconUrl = cornerBadge?.iconUrl
        binding.commonTagText.text = text

        applyColors(
            cornerBadge?.backgroundColorStart,
            cornerBadge?.backgroundColorEnd,
            cornerBadge?.textColor
        )
        // Clears the previous image so an old drawable does not keep the icon showing.
        if (iconUrl.isNullOrBlank()) {
            binding.commonTagIcon.setImageDrawable(null)
        }
        updateVisibility()
    }

    /**
     * Sets icon drawable directly.
     */
    fun setTagIconDrawable(drawable: Drawable?) {
        // Dropping the URL stops updateVisibility from loading a URL over the given drawable.
        iconUrl = null
        binding.commonTagIcon.setImageDrawable(drawable)
        if (tagType == TagType.ICON) updateVisibility()
    }

    /**
     * Sets icon url.
     */
    fun setTagIconUrl(url: String?) {
        // Setting a new URL shows nothing until the type is ICON.
        this.iconUrl = url
        if (url.isNullOrBlank()) {
            binding.commonTagIcon.setImageDrawable(null)
        }
        if (tagType == TagType.ICON) updateVisibility()
    }

    /**
     * Sets text for TEXT tag.
     */
    fun setTagText(text: CharSequence?) {
        this.text = text
        binding.commonTagText.text = text
        if (tagType == TagType.TEXT) updateVisibility()
    }

    /**
     * get tag text view
     */
    fun getTextView(): AppCompatTextView = binding.commonTagText

    /**
     * get tag icon view
     */
    fun getIconView(): ShapeableImageView = binding.commonTagIcon
}
