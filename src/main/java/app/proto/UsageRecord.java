/*
 * Encodes and decodes a protocol buffer lite message of twelve scalar fields, numbered 1 to 12,
 * plus a repeated nested TextRecord list as field 13. dynamicMethod is the single entry the
 * protobuf runtime calls to create instances and builders, merge through a visitor, decode from a
 * CodedInputStream and supply a lazily built shared parser. writeTo emits the fields in number
 * order and skips zero numbers and empty strings, and getSerializedSize applies the same tests so
 * its memoized size matches the bytes written. parseFrom decodes a byte array against the frozen
 * default instance, and six getters expose decoded values.
 */
package app.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class UsageRecord extends
        GeneratedMessageLite<UsageRecord, UsageRecord.UsageRecordBuilder> implements
        UsageRecordOrBuilder {
    /**
     * It is volatile so the double-checked locking in GET_PARSER publishes a fully built parser.
     */
    private static volatile Parser<UsageRecord> parser;
    /**
     * It is declared before the static block, so it already exists when that block freezes it.
     */
    private static final UsageRecord DEFAULT_INSTANCE =
            new UsageRecord();

    /**
     * This is merged only in VISIT; no field number maps to it, so it is never read from or
     * written to the wire.
     */
    private int bitField0;
    /**
     * Strings use "" for unset and numbers use 0. Every encode, size and merge check tests for
     * these values, so a string field must not be null.
     */
    private String name = "";
    private String description = "";
    private long timestamp;
    private String category_ = "";
    private long duration;
    private long lastseen_;
    private String tag_ = "";
    private String note = "";
    private String extra = "";
    private String value = "";
    private String unit = "";
    private int count;

    /**
     * The list starts as the shared empty list, which is not modifiable; the field-13 decode
     * branch swaps in a mutable copy before its first add.
     */
    private com.google.protobuf.Internal.ProtobufList<TextRecord> entries_ =
            GeneratedMessageLite.emptyProtobufList();

    private UsageRecord() {
    }

    public static UsageRecord parseFrom(
            byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        // Delegates to the runtime, which uses DEFAULT_INSTANCE as the prototype for the new
        // message.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                                             Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new UsageRecord();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes the entries list so that a frozen message, such as DEFAULT_INSTANCE,
                // cannot gain entries afterward.
                entries_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new UsageRecord.UsageRecordBuilder();
            }
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                UsageRecord other = (UsageRecord) arg1;
                // A scalar counts as present when it holds a non-default value, meaning non-empty
                // for strings and non-zero for numbers; the visitor picks the result for each
                // field.
                name = visitor.visitString(!name.isEmpty(), name,
                        !other.name.isEmpty(), other.name);
                description = visitor.visitString(
                        !description.isEmpty(), description,
                        !other.description.isEmpty(), other.description);
                timestamp = visitor.visitLong(timestamp != 0,
                        timestamp, other.timestamp != 0, other.timestamp);
                category_ = visitor.visitString(!category_.isEmpty(),
                        category_, !other.category_.isEmpty(),
                        other.category_);
                duration = visitor.visitLong(duration != 0,
                        duration, other.duration != 0, other.duration);
                lastseen_ = visitor.visitLong(lastseen_ != 0,
                        lastseen_, other.lastseen_ != 0, other.lastseen_);
                tag_ = visitor.visitString(!tag_.isEmpty(), tag_,
                        !other.tag_.isEmpty(), other.tag_);
                note = visitor.visitString(!note.isEmpty(), note,
                        !other.note.isEmpty(), other.note);
                extra = visitor.visitString(!extra.isEmpty(), extra,
                        !other.extra.isEmpty(), other.extra);
                value = visitor.visitString(!value.isEmpty(), value,
                        !other.value.isEmpty(), other.value);
                unit = visitor.visitString(!unit.isEmpty(), unit,
                        !other.unit.isEmpty(), other.unit);
                count = visitor.visitInt(count != 0, count,
                        other.count != 0, other.count);
                // visitList combines the two entry lists in the way the visitor defines.
                entries_ =
                        visitor.visitList(entries_,
                                other.entries_);
                // bitField0 is OR-ed in only when the visitor is MergeFromVisitor.INSTANCE. Any
                // other visitor leaves it unchanged.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField0 |= other.bitField0;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag of 0 means the input is exhausted, and it ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are discarded; skipField returns false on an
                                // end-group tag, which also stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Each tag is (field number << 3) | wire type, so 10 is field 1 with
                            // wire type 2, length-delimited.
                            case 10: {
                                String s = input.readStringRequireUtf8();

                                name = s;
                                break;
                            }
                            case 18: {
                                String s = input.readStringRequireUtf8();

                                description = s;
                                break;
                            }
                            // 24 is (3 << 3) | 0: field 3 sent as a varint and read as a signed
                            // 64-bit value.
                            case 24: {
                                timestamp = input.readInt64();
                                break;
                            }
                            case 34: {
                                String s = input.readStringRequireUtf8();

                                category_ = s;
                                break;
                            }
                            case 40: {

                                duration = input.readInt64();
                                break;
                            }
                            case 48: {

                                lastseen_ = input.readInt64();
                                break;
                            }
                            // 58 is (7 << 3) | 2, the string field 7.
                            case 58: {
                                String s = input.readStringRequireUtf8();

                                tag_ = s;
                                break;
                            }
                            case 66: {
                                String s = input.readStringRequireUtf8();

                                note = s;
                                break;
                            }
                            case 74: {
                                String s = input.readStringRequireUtf8();

                                extra = s;
                                break;
                            }
                            case 82: {
                                String s = input.readStringRequireUtf8();

                                value = s;
                                break;
                            }
                            case 90: {
                                String s = input.readStringRequireUtf8();

                                unit = s;
                                break;
                            }
                            // 96 is (12 << 3) | 0, the int32 field 12.
                            case 96: {

                                count = input.readInt32();
                                break;
                            }
                            // 106 is (13 << 3) | 2, one length-delimited TextRecord decoded with
                            // TextRecord's shared parser. Each occurrence appends, so repeated
                            // tags build the list in input order.
                            case 106: {
                                // The list may be the shared empty list or a frozen one, so it is
                                // copied before anything is added.
                                if (!entries_.isModifiable()) {
                                    entries_ =
                                            GeneratedMessageLite.mutableCopy(entries_);
                                }
                                entries_.add(
                                        input.readMessage(
                                                TextRecord
                                                        .getParser(),
                                                extensionRegistry));
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        e.setUnfinishedMessage(this);
                        // Both failure kinds leave the loop as a RuntimeException that wraps a
                        // com.google.protobuf.InvalidProtocolBufferException.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // The IOException is converted into a com.google.protobuf.InvalidProtocolBufferException that carries the same
                        // message.
                        com.google.protobuf.InvalidProtocolBufferException wrapped = new com.google.protobuf.InvalidProtocolBufferException(
                                e.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
            }
            // MERGE_FROM_STREAM falls through to here after its loop and returns DEFAULT_INSTANCE,
            // while the decoded fields stay in this.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking builds the parser only once, even when the first calls
                // come from several threads at the same time.
                if (parser == null) {
                    synchronized (UsageRecord.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
        }
        // Any MethodToInvoke constant without a case above ends here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // The field order and the skip tests here must stay identical to those in
        // getSerializedSize.
        if (!name.isEmpty()) {
            output.writeString(1, name);
        }
        if (!description.isEmpty()) {
            output.writeString(2, description);
        }
        // Zero counts as absent, so a zero timestamp and a missing one encode the same way, as
        // nothing.
        if (timestamp != 0) {
            output.writeInt64(3, timestamp);
        }
        if (!category_.isEmpty()) {
            output.writeString(4, category_);
        }
        if (duration != 0) {
            output.writeInt64(5, duration);
        }
        if (lastseen_ != 0) {
            output.writeInt64(6, lastseen_);
        }
        if (!tag_.isEmpty()) {
            output.writeString(7, tag_);
        }
        if (!note.isEmpty()) {
            output.writeString(8, note);
        }
        if (!extra.isEmpty()) {
            output.writeString(9, extra);
        }
        if (!value.isEmpty()) {
            output.writeString(10, value);
        }
        if (!unit.isEmpty()) {
            output.writeString(11, unit);
        }
        if (count != 0) {
            output.writeInt32(12, count);
        }
        // Every entry is written, including empty ones, each as its own field-13 record.
        for (int i = 0; i < entries_.size(); i++) {
            output.writeMessage(13, entries_.get(i));
        }
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 means the size is not yet computed; later calls return the cached total.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if (!name.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, name);
        }
        if (!description.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(2, description);
        }
        // A negative int64 takes ten varint bytes, so a timestamp of -1 adds 1 tag byte plus 10,
        // which is 11.
        if (timestamp != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt64Size(3, timestamp);
        }
        if (!category_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, category_);
        }
        if (duration != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt64Size(5, duration);
        }
        if (lastseen_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt64Size(6, lastseen_);
        }
        if (!tag_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(7, tag_);
        }
        if (!note.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(8, note);
        }
        if (!extra.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(9, extra);
        }
        if (!value.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(10, value);
        }
        if (!unit.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(11, unit);
        }
        if (count != 0) {
            // A count of 5 adds 2 bytes: one for tag 96 and one for the value.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(12, count);
        }
        for (int i = 0; i < entries_.size(); i++) {
            // Each entry adds its tag, a length prefix and its own serialized size.
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(13, entries_.get(i));
        }
        memoizedSerializedSize = size;
        return size;
    }

    static {
        // makeImmutable reaches the MAKE_IMMUTABLE case, so this also freezes the default
        // instance's entries list.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
    /**
     * Returns field 6 as decoded, or 0 when the field was absent.
     */
    public long getLastSeen() { return lastseen_; }
    public String getCategory() {
        return category_;
    }

    public long getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public static final class UsageRecordBuilder extends
            GeneratedMessageLite.Builder<
                    UsageRecord, UsageRecord.UsageRecordBuilder> implements
            UsageRecordOrBuilder {
        private UsageRecordBuilder() {
            // Builders start from the frozen default instance.
            super(DEFAULT_INSTANCE);
        }
    }
}
