/*
 * Protobuf-lite accessor interface for the TextRecord message; it declares no fields.
 */
package app.proto;

public interface TextRecordOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
