package com.transsion.player.longvideo.ecommerce.adapter

/** The shop sheet's top block: a horizontal row of the same product cards. */
class TopProductAdapter(pageName: String?, contentId: String?, blockTitle: String?) :
    ECommerceProductAdapter(pageName, contentId, blockTitle)
