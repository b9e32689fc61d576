package com.sydalia.ui.openGl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A fixed 4:3 quad; its x range is 1.3333334 = 4/3 for a height from -1 to 1.
 */
public class BoundsQuad {

	FloatBuffer texCoordBuffer;
	FloatBuffer vertexBuffer;

	int vertexCount = 0;
	float posX = 0;
	float posY = 0;
	float posZ = 0;
	
	public BoundsQuad () {
		initBuffers ();
	}
	
	public void initBuffers()
    {
    	//初始化顶点数据
    	vertexCount = 6;
    	// Corner order matches texCoords below, so a change to one must be matched in the other.
    	float vertices[] =new float[] 
      	{
    		-1.3333334f,  1.0f, 0,//左上角
    		-1.3333334f, -1.0f, 0,//左下角
             1.3333334f, -1.0f, 0,//右下角

             1.3333334f, -1.0f, 0,//右下角
             1.3333334f,  1.0f, 0,//右上角
            -1.3333334f,  1.0f, 0 //左上角
    	};
      

    	//创建顶点坐标数据缓冲
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
        // GL reads these buffers in native byte order.
        vbb.order(ByteOrder.nativeOrder());// 设置字节顺序为本地操作系统顺序
        vertexBuffer = vbb.asFloatBuffer();// 转换为float型缓冲
        vertexBuffer.put(vertices);// 向缓冲区中放入顶点坐标数据
        vertexBuffer.position(0);// 设置缓冲区起始位置

        float[] texCoords = new float[] {
                // Mapping coordinates for the vertices
                0.0f, 0.0f, // top left (V2)
                0.0f, 1.0f, // bottom left (V1)
                1.0f, 1.0f, // bottom right (V3)

                1.0f, 1.0f, // bottom right (V3)
                1.0f, 0.0f, // top right (V4)
                0.0f, 0.0f // top left (V2)
        };
        
        ByteBuffer tcBB = ByteBuffer.allocateDirect(texCoords.length * 4);
        tcBB.order(ByteOrder.nativeOrder());// 设置字节顺序为本地操作系统顺序
        texCoordBuffer = tcBB.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

    }
}
