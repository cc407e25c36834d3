/*
 * Holds exactly one child mapper, added in the constructor, and layout lookups pass through to it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up by this name; it merges the app's own mapper, which brings in
 * its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.galridex.learn.reader.DataBinderMapperImpl());
    }
}
