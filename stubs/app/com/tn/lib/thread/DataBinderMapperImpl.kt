// Stand-in for the data-binding mapper generated in the thread library module (com.tn.lib.thread), which is not in this app.
package com.tn.lib.thread

class DataBinderMapperImpl : bindingmapper.EmptyDataBinderMapper()
