package app.proto;

import c.e.d.i;
import c.e.d.q;

import java.io.IOException;

public final class TextRecord extends
        i<TextRecord, TextRecord.TextRecordBuilder> implements
        TextRecordOrBuilder {

    /**
     * An empty string counts as unset when merging in VISIT.
     */
    private String text = "";


    public static q<TextRecord> getParser() {
        // UsageRecord also uses this parser to read each repeated entry under its tag 106.
        return DEFAULT_INSTANCE.c();
    }

    private static volatile q<TextRecord> parser;
    private static final TextRecord DEFAULT_INSTANCE =
            new TextRecord();

    /**
     * Instances come only from DEFAULT_INSTANCE, NEW_MUTABLE_INSTANCE and parsing.
     */
    private TextRecord() {
    }

    @Override
    protected final Object a(i.j method, Object arg0,
                                                             Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TextRecord();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new TextRecord.TextRecordBuilder();
            }
            case VISIT: {
                i.k visitor = (i.k) arg0;
                TextRecord other = (TextRecord) arg1;
                // Each side's text is passed as present only when it is non-empty.
                text = visitor.a(!text.isEmpty(), text,
                        !other.text.isEmpty(), other.text);
                i.i_2 mergeVisitor = i.i_2.a;
                return this;
            }
            case MERGE_FROM_STREAM: {
                c.e.d.e_2 input = (c.e.d.e_2) arg0;
                c.e.d.g_2 extensionRegistry = (c.e.d.g_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag of 0 ends the loop.
                        int tag = input.q();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // For any other unmatched tag, the loop ends as soon as
                                // input.d(tag) returns false.
                                if (!input.d(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 | 2 =
                            // 10.
                            case 10: {
                                String s = input.p();

                                text = s;
                                break;
                            }
                        }
                    } catch (c.e.d.k e) {
                        e.a(this);
                        // Both failure kinds leave the loop as a RuntimeException that wraps a
                        // c.e.d.k.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // The IOException is converted into a c.e.d.k that carries the same
                        // message.
                        c.e.d.k wrapped = new c.e.d.k(
                                e.getMessage());
                        wrapped.a(this);
                        throw new RuntimeException(wrapped);
                    }
                }
            }
            // MERGE_FROM_STREAM has no return, so after the loop it falls through to here and
            // returns DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // This is double-checked locking on the volatile field. At most one parser is ever
                // built and then shared.
                if (parser == null) {
                    synchronized (TextRecord.class) {
                        if (parser == null) {
                            parser = new i.c_2(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
        }
        throw new UnsupportedOperationException();
    }

    static {
        // This block must stay below the DEFAULT_INSTANCE declaration, because static initializers
        // run in text order and DEFAULT_INSTANCE is null before that line.
        DEFAULT_INSTANCE.e();
    }

    public static final class TextRecordBuilder extends
            i.b_2<
                    TextRecord, TextRecord.TextRecordBuilder> implements
            TextRecordOrBuilder {
        private TextRecordBuilder() {
            // Every builder starts from DEFAULT_INSTANCE.
            super(DEFAULT_INSTANCE);
        }
    }
    }
