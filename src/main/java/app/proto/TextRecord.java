/*
 * Serializes and parses a protocol buffer lite message that holds one UTF-8 string field, field
 * number 1. The protobuf runtime drives it through dynamicMethod, which creates instances and
 * builders, merges another record through a visitor, reads fields from a CodedInputStream and
 * hands out one lazily built shared parser. writeTo and getSerializedSize apply the same emptiness
 * test, so an empty string produces no bytes at all. A shared default instance, frozen in the
 * static initializer, is the prototype for parsing and building.
 */
package app.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class TextRecord extends
        GeneratedMessageLite<TextRecord, TextRecord.TextRecordBuilder> implements
        TextRecordOrBuilder {

    /**
     * An empty string stands for "unset": every encode and merge check calls isEmpty rather than
     * testing for null, so this field must never hold null.
     */
    private String text = "";


    /**
     * Returns the parser built lazily in the GET_PARSER branch; UsageRecord passes it to
     * readMessage when it decodes its nested field-13 entries.
     */
    public static Parser<TextRecord> getParser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * It is volatile so the double-checked locking in GET_PARSER publishes a fully constructed
     * parser to other threads.
     */
    private static volatile Parser<TextRecord> parser;
    private static final TextRecord DEFAULT_INSTANCE =
            new TextRecord();

    private TextRecord() {
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                                             Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TextRecord();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // There is nothing to freeze here, because the only field is an immutable String.
                return null;
            }
            case NEW_BUILDER: {
                return new TextRecord.TextRecordBuilder();
            }
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                TextRecord other = (TextRecord) arg1;
                // Each side counts as present when its string is non-empty, and the visitor
                // decides which value wins.
                text = visitor.visitString(!text.isEmpty(), text,
                        !other.text.isEmpty(), other.text);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag returns 0 at the end of input, and that ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unrecognized fields are skipped and dropped; skipField returns
                                // false on an end-group tag, which also stops reading.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tag 10 is (1 << 3) | 2, which is field 1 with the length-delimited
                            // wire type. readStringRequireUtf8 throws
                            // InvalidProtocolBufferException on malformed UTF-8, and the handler
                            // below catches it.
                            case 10: {
                                String s = input.readStringRequireUtf8();

                                text = s;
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
            // The MERGE_FROM_STREAM case has no return after its loop, so a finished parse falls
            // through to here and returns DEFAULT_INSTANCE, while the decoded field stays in this.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // The unsynchronized read keeps the common path lock-free, and the second check
                // inside the lock stops two racing threads from both building a parser.
                if (parser == null) {
                    synchronized (TextRecord.class) {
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
        // This test must match the one in getSerializedSize, or the precomputed size will disagree
        // with the bytes written.
        if (!text.isEmpty()) {
            output.writeString(1, text);
        }
    }

    @Override
    public int getSerializedSize() {
        // A value of -1 marks a size not yet computed. For text "hi" the size is 4: one tag byte,
        // one length byte and two UTF-8 bytes.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if (!text.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, text);
        }
        memoizedSerializedSize = size;
        return size;
    }

    static {
        // This runs after DEFAULT_INSTANCE is assigned, because that field is declared above this
        // block.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class TextRecordBuilder extends
            GeneratedMessageLite.Builder<
                    TextRecord, TextRecord.TextRecordBuilder> implements
            TextRecordOrBuilder {
        private TextRecordBuilder() {
            // Every builder starts from the shared default instance.
            super(DEFAULT_INSTANCE);
        }
    }
    }
