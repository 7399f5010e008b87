/*
 * Reads and writes AMF0 command messages in one layout: the name as an AMF string, the transaction
 * id as an AMF number, then the argument values kept by ChunkedMessage. A message is built either
 * by name for sending on chunk stream 3, or from a parsed header when it is received.
 */
package app.rtmp.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recorder.core.rtmp.amf.AmfNumberValue;
import app.recorder.core.rtmp.amf.AmfStringValue;
import app.recorder.core.rtmp.amf.AmfValue;
import app.recorder.core.rtmp.amf.AmfValueReader;

/**
 * AMF0 command: its name, a transaction id, then the argument values.
 */
public class CommandMessage
  extends ChunkedMessage
{
  private String commandName;
  private int transactionId;

  public CommandMessage(RtmpMessageHeader header)
  {
    super(header);
  }

  public CommandMessage(String commandName, int transactionId, int messageStreamId)
  {
    super(new RtmpMessageHeader(RtmpMessageHeader.ChunkType.TYPE_0_FULL, 3, RtmpMessageHeader.MessageType.COMMAND_AMF0));
    this.header.setMessageStreamId(messageStreamId);
    this.commandName = commandName;
    this.transactionId = transactionId;
  }

  public String getCommandName()
  {
    return this.commandName;
  }

  public int getTransactionId()
  {
    return this.transactionId;
  }

  @Override
  public void readBody(InputStream in)
    throws IOException
  {
    AmfValue name = AmfValueReader.readFrom(in);
    AmfValue transaction = AmfValueReader.readFrom(in);
    this.commandName = name.toString();
    // The transaction id is an AMF number cast to int.
    this.transactionId = (int) ((AmfNumberValue) transaction).getValue();
    // read is the number of body bytes used by the name and the id. readChunks starts from that
    // offset and is skipped when the body held nothing more.
    int read = name.getSize() + transaction.getSize();
    if (read < this.header.getPacketLength()) {
      readChunks(in, read);
    }
  }

  @Override
  public void writeBody(OutputStream out)
    throws IOException
  {
    new AmfStringValue(this.commandName).writeTo(out);
    new AmfNumberValue(this.transactionId).writeTo(out);
    // Arguments follow the name and id in the order they were added.
    writeChunks(out);
  }

  @Override
  public String toString()
  {
    return "RTMP Command " + this.commandName;
  }
}
