package com.transsion.livesports.detail.bean.api

/** The cover image on the wire: the same shape as the bean package's Image. */
typealias ApiImage = com.transsion.livesports.bean.Image
