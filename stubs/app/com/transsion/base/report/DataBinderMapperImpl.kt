// Stand-in for the data-binding mapper generated in the report module (com.transsion.base.report), which is not in this app.
package com.transsion.base.report

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
