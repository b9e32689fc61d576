/*
 * Draws one fixed 4:3 textured rectangle through a shader program loaded from the assets vertex.sh
 * and frag.sh, transformed by the matrix from MatrixStack.getMvpMatrix. The constructor fills the
 * vertex and texture-coordinate buffers, then compiles the program and looks up its attribute and
 * uniform locations, so it must run with a GL context current. draw then binds the given texture
 * id on unit 0 and issues six vertices.
 */
package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRenderer {
    int mProgram;
    String mVertexShader;
    String mFragmentShader;

    FloatBuffer mVertexBuffer;
    FloatBuffer mTexCoorBuffer;

    /**
     * glGetAttribLocation and glGetUniformLocation return -1 when the shader has no active
     * variable of that name.
     */
    int aPositionLocation;
    int aTexCoorLocation;
    int uMVPMatrixLocation;

    //顶点个数
    int mVertexCount = 0;
    float posX = 0;
    float posY = 0;
    float posZ = 0;
    //每个顶点的坐标分量数是3
    private static final int COORDS_PER_VERTEX = 3;
    //每个纹理的坐标分量数是2
    private static final int TEXTURE_COORDS_PER_VERTEX = 2;
    //顶点的x坐标
    private static final float UNIT_SIZE = 1.2f;
    
    //顶点坐标数据
    private static final float vertices[] ={
    	-UNIT_SIZE,  0.75f*UNIT_SIZE, 0,//左上角
    	-UNIT_SIZE, -0.75f*UNIT_SIZE, 0,//左下角
         UNIT_SIZE, -0.75f*UNIT_SIZE, 0,//右下角

         UNIT_SIZE, -0.75f*UNIT_SIZE, 0,//右下角
         UNIT_SIZE,  0.75f*UNIT_SIZE, 0,//右上角
        -UNIT_SIZE,  0.75f*UNIT_SIZE, 0 //左上角
    };

    //纹理贴图坐标数据

    private static final float textures[] = {

        // Mapping coordinates for the vertices

        0.0f, 0.0f, // 左上角

        0.0f, 1.0f, // 左下角

        1.0f, 1.0f, // 右下角

        1.0f, 1.0f, // 右下角

        1.0f, 0.0f, // 右上角

        0.0f, 0.0f // 左上角

		};
    


    public TextureRenderer(MySurfaceView mv)
    {
        initVertexData();
        initShader(mv);
    }
   
    //初始化顶点数据
    public void initVertexData()
    {
    	// 18 floats of 3 components give 6 vertices; x spans ±1.2 and y ±0.9 (0.75 × 1.2), a 4:3
    	// rectangle.
    	mVertexCount =vertices.length/COORDS_PER_VERTEX;//顶点个数
 
    	//创建顶点坐标数据缓冲
        //vertices.length*4是因为一个float占四个字节
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
        vbb.order(ByteOrder.nativeOrder());// 设置字节顺序为本地操作系统顺序
        mVertexBuffer = vbb.asFloatBuffer();// 转换为float型缓冲
        mVertexBuffer.put(vertices);// 向缓冲区中放入顶点坐标数据
        mVertexBuffer.position(0);// 设置缓冲区起始位置

        //创建顶点纹理数据缓冲
        ByteBuffer tbb = ByteBuffer.allocateDirect(textures.length * 4);

        tbb.order(ByteOrder.nativeOrder());// 设置字节顺序为本地操作系统顺序

        // Texture v is 0 at the top corners and 1 at the bottom ones, in the same order as the
        // vertices.
        mTexCoorBuffer = tbb.asFloatBuffer();

        mTexCoorBuffer.put(textures);

        mTexCoorBuffer.position(0);
    }
     
    
   //初始化shader
    public void initShader(MySurfaceView mv)
    {
        //加载顶点着色器的脚本内容
    	mVertexShader=ShaderLoader.loadFromAssets("vertex.sh", mv.getResources());
        //加载片元着色器的脚本内容
    	mFragmentShader=ShaderLoader.loadFromAssets("frag.sh", mv.getResources());  
        //基于顶点着色器与片元着色器创建程序
        mProgram = ShaderLoader.createProgram(mVertexShader, mFragmentShader);
        //获取程序中顶点位置属性引用ID
        aPositionLocation = GLES20.glGetAttribLocation(mProgram, "aPosition");
        //获取程序中顶点纹理坐标属性引用ID 
        aTexCoorLocation = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        //获取program中总变换矩阵引用ID
        uMVPMatrixLocation = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
    }
    
    
    /**
     * Uses whatever MVP matrix MatrixStack holds at the time of the call, and leaves both
     * attribute arrays enabled afterwards.
     */
    public void draw(int texId)
    {
    	//指定使用某套shader程序
    	GLES20.glUseProgram(mProgram);
    	//将最终变换矩阵传入渲染管线
    	GLES20.glUniformMatrix4fv(uMVPMatrixLocation, 1, false, MatrixStack.getMvpMatrix(), 0);
    	//为画笔指定顶点位置数据
    	GLES20.glVertexAttribPointer(aPositionLocation, COORDS_PER_VERTEX,
    			GLES20.GL_FLOAT, false, COORDS_PER_VERTEX*4, mVertexBuffer);
    	//为画笔指定顶点纹理坐标数据
    	GLES20.glVertexAttribPointer(aTexCoorLocation, TEXTURE_COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 
    			TEXTURE_COORDS_PER_VERTEX*4, mTexCoorBuffer);
    	//允许顶点位置数据数组

    	GLES20.glEnableVertexAttribArray(aPositionLocation);
    	GLES20.glEnableVertexAttribArray(aTexCoorLocation);
    	//绑定纹理
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);//绑定0号纹理
    	// texId goes to unit 0, the unit a sampler uniform defaults to, since this code never sets
    	// one.
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexCount);
    }
}
