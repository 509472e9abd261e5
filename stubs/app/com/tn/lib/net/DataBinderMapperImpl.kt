// Stand-in for the data-binding mapper generated in the network library module (com.tn.lib.net), which is not in this app.
package com.tn.lib.net

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
