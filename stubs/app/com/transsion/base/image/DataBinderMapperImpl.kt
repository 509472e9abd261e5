// Stand-in for the data-binding mapper generated in the image module (com.transsion.base.image), which is not in this app.
package com.transsion.base.image

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
