// Stand-in for the analytics SDK's event kinds (the analytics service is outside this app).
package com.transsion.base.report.athena

enum class ClickType { FEATURE }

enum class BrowseType { FEATURE }
