// Stand-in for the data-binding mapper generated in the subtitle download module (com.transsion.subtitle_download), which is not in this app.
package com.transsion.subtitle_download

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
