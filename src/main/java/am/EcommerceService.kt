package am

import com.tn.lib.net.bean.BaseDto
import com.transsion.home.bean.EcommerceSkuData
import retrofit2.http.GET

/** The shopping API (Retrofit): the zone of products the home trending list's e-commerce row shows. */
interface EcommerceService {
    @GET("home/ecommerce-zone")
    suspend fun getEcommerceZone(): BaseDto<EcommerceSkuData>
}
