// Stand-in for the data-binding mapper generated in the ad module (com.transsion.ad), which is not in this app.
package com.transsion.ad

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
