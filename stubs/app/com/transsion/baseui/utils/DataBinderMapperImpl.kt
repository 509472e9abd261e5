// Stand-in for the data-binding mapper generated in the base UI utilities module (com.transsion.baseui.utils), which is not in this app.
package com.transsion.baseui.utils

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
