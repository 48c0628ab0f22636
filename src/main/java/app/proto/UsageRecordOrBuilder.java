/*
 * Protobuf-lite accessor interface for the UsageRecord message; it declares no fields.
 */
package app.proto;

public interface UsageRecordOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
