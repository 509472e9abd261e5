// Stand-in for the data-binding mapper generated in the player module (com.transsion.player), which is not in this app.
package com.transsion.player

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
