/*
 * Extends a multipart HTTP entity so that writing it reports upload progress. writeTo wraps the
 * target stream in a CountingOutputStream, which passes every write through, adds up the bytes and
 * calls the ProgressListener with a percentage of the content length. Set the listener before
 * writing, because bytes written while none is set are not counted.
 */
package com.peltevio.pwhttp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity
{

	private ProgressListener	listener	= null;

	@Override
	public void writeTo ( OutputStream outstream ) throws IOException
	{
		super.writeTo( new CountingOutputStream( outstream ) );
	}

	public void setProgressListener ( final ProgressListener listener )
	{
		this.listener = listener;
	}

	@SuppressWarnings("unused")
	public class CountingOutputStream extends FilterOutputStream
	{

		private float	totalSize		= 0;
		private float	transferred		= 0;

		public CountingOutputStream(final OutputStream out)
		{
			super( out );
			// The total is taken once, when writeTo creates the stream, from the entity's content
			// length.
			totalSize = (int)getContentLength();
		}

		@Override
		public void write ( byte[] b, int off, int len ) throws IOException
		{
			try
			{
				// Every write is delayed by 20 ms before the bytes are passed on.
				Thread.sleep( 20 );
			} catch ( InterruptedException e )
			{
				e.printStackTrace();
			}
			out.write( b, off, len );
			if ( listener != null )
			{
				transferred += len;
				// Example: 50 of 200 bytes gives (50/200)*100 = 25; float division keeps the
				// fraction until the final cast.
				int progress = (int)(transferred / totalSize * 100);
				listener.transferred( progress );
			}
		}

		public void write ( int b ) throws IOException
		{
			try
			{
				Thread.sleep( 20 );
			} catch ( InterruptedException e )
			{
				e.printStackTrace();
			}
			out.write( b );
			if ( listener != null )
			{
				transferred += 1;
				int progress = (int)((transferred / totalSize) * 100);
				listener.transferred( progress );
			}
		}

	}

	public static interface ProgressListener
	{
		void transferred ( int transferred );
	}

}
