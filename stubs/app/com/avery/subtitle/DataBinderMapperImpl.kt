// Stand-in for the data-binding mapper generated in the subtitle module (com.avery.subtitle), which is not in this app.
package com.avery.subtitle

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
