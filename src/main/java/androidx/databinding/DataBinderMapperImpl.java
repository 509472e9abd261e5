package androidx.databinding;

/**
 * The app's data-binding mapper, which the data-binding compiler would generate in the app; the Maven build
 * has no such compiler, so it is written here. The data-binding runtime (DataBindingUtil) creates it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.transsion.livesports.DataBinderMapperImpl());
    }
}
