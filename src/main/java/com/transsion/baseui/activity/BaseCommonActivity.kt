package com.transsion.baseui.activity

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's top-level pages; the update dialog shows only over one of these. */
abstract class BaseCommonActivity : AppCompatActivity()
