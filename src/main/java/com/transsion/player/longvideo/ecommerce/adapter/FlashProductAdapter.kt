package com.transsion.player.longvideo.ecommerce.adapter

/** The shop sheet's flash block: a horizontal row of the same product cards. */
class FlashProductAdapter(pageName: String?, contentId: String?, blockTitle: String?) :
    ECommerceProductAdapter(pageName, contentId, blockTitle)
