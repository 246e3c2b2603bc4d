/*
 * Builds a fixed encoder-decoder convolutional network for 4-channel 256x144 input, and reports
 * that size and a one-channel mask through three overrides. Every tensor is cut from one shared
 * blob at a fixed offset. An input op fills the first tensor, then 3x3 convolutions, 2x2 max pools
 * and 2x upsamplings take the data down to 9x16 and back up to full size. Skip connections need no
 * copy op: an encoder convolution writes straight into a channel slice of a wider blob, and an
 * upsampling later fills the other slice before a convolution reads the whole blob. The last
 * activation writes the same one-channel blob that the input op was given as its mask.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import blobs.Blob;

import ops.ActivationOp;
import ops.BlobBuilder;
import ops.ConvolutionOp;
import ops.InputOp;
import ops.MaxPoolingOp;
import ops.UpSamplingOp;

/**
 * Keep tells the Android code shrinker not to remove or rename this class.
 */
@Keep
public class NHW_C4_2019_02_11_epoch_2003_time_1538439193_53_res_256x144x4 extends
    BaseNetwork {

  /**
   * All graph setup happens in this constructor. It uses nn, which is not declared here and so
   * comes from BaseNetwork, as the factory for every blob and op. Ops are created in an order
   * where each blob's producers come before any op that reads it, including both halves of every
   * concatenation blob.
   */
  public NHW_C4_2019_02_11_epoch_2003_time_1538439193_53_res_256x144x4(String black_box){
    super(black_box);

    // One shared buffer; every blob below is a view at an offset into it.
        BlobBuilder op_weights_builder = nn.newBlobBuilder();
    // Capacity uses the same units as the setStorage offsets and lengths, where a length equals
    // the element count of its shape. The highest blob, op_88_weights, ends at 3543552 + 147456 =
    // 3691008, which is inside 3838464. Apart from parent/child slices, no two blobs below share
    // storage, so every intermediate tensor keeps its own region.
    op_weights_builder.setCapacity(3838464);
    // Despite its name, this blob holds the input, the mask and every intermediate activation
    // tensor. Convolution parameters are addressed separately, by the offsets given to setWeights,
    // setScale and setBias.
    Blob weights = op_weights_builder.build();
    BlobBuilder op_blob_35_builder = nn.newBlobBuilder();
    // Shapes are (N, C, H, W). The last dimension, 256, matches getInputSizeX, and 144 matches
    // getInputSizeY.
    op_blob_35_builder.setShape(1, 4, 144, 256);
    // Arguments are buffer, start offset and length. The length is 1*4*144*256 = 147456, so the
    // input occupies offsets 0 to 147455.
    op_blob_35_builder.setStorage(weights, 0, 147456);
    Blob op_blob_35 = op_blob_35_builder.build();
    BlobBuilder op_tmp_blob_37_builder = nn.newBlobBuilder();
    // One channel, matching getMaskChannel. It holds 144*256 = 36864 elements, placed right after
    // the input at 147456.
    op_tmp_blob_37_builder.setShape(1, 1, 144, 256);
    op_tmp_blob_37_builder.setStorage(weights, 147456, 36864);
    Blob op_tmp_blob_37 = op_tmp_blob_37_builder.build();
    BlobBuilder op_2_weights_builder = nn.newBlobBuilder();
    op_2_weights_builder.setShape(1, 4, 144, 256);
    // Full-resolution 4-channel output of the first convolution, placed at 147456 + 36864 =
    // 184320.
    op_2_weights_builder.setStorage(weights, 184320, 147456);
    Blob op_2_weights = op_2_weights_builder.build();
    BlobBuilder op_4_weights_builder = nn.newBlobBuilder();
    op_4_weights_builder.setShape(1, 4, 144, 256);
    // Output of the second convolution. Its region ends at 479232, where the 20-channel
    // concatenation blob op_73_weights begins.
    op_4_weights_builder.setStorage(weights, 331776, 147456);
    Blob op_4_weights = op_4_weights_builder.build();
    BlobBuilder op_6_weights_builder = nn.newBlobBuilder();
    // Half resolution after the first pool: 144/2 = 72 and 256/2 = 128, so 4*72*128 = 36864
    // elements. The offset jumps to 1216512 because op_73_weights fills 479232 up to 1216512.
    op_6_weights_builder.setShape(1, 4, 72, 128);
    op_6_weights_builder.setStorage(weights, 1216512, 36864);
    Blob op_6_weights = op_6_weights_builder.build();
    BlobBuilder op_8_weights_builder = nn.newBlobBuilder();
    op_8_weights_builder.setShape(1, 8, 72, 128);
    // Eight channels at 72x128: 8*9216 = 73728 elements.
    op_8_weights_builder.setStorage(weights, 1253376, 73728);
    Blob op_8_weights = op_8_weights_builder.build();
    BlobBuilder op_9_weights_builder = nn.newBlobBuilder();
    op_9_weights_builder.setShape(1, 8, 72, 128);
    op_9_weights_builder.setStorage(weights, 1327104, 73728);
    Blob op_9_weights = op_9_weights_builder.build();
    BlobBuilder op_10_weights_builder = nn.newBlobBuilder();
    op_10_weights_builder.setShape(1, 8, 36, 64);
    // Quarter resolution after the second pool, 36x64, with 8 channels: 8*2304 = 18432.
    op_10_weights_builder.setStorage(weights, 1769472, 18432);
    Blob op_10_weights = op_10_weights_builder.build();
    BlobBuilder op_12_weights_builder = nn.newBlobBuilder();
    op_12_weights_builder.setShape(1, 16, 36, 64);
    // Sixteen channels at 36x64 for the third encoder stage.
    op_12_weights_builder.setStorage(weights, 1787904, 36864);
    Blob op_12_weights = op_12_weights_builder.build();
    BlobBuilder op_13_weights_builder = nn.newBlobBuilder();
    op_13_weights_builder.setShape(1, 16, 36, 64);
    op_13_weights_builder.setStorage(weights, 1824768, 36864);
    Blob op_13_weights = op_13_weights_builder.build();
    BlobBuilder op_14_weights_builder = nn.newBlobBuilder();
    op_14_weights_builder.setShape(1, 16, 18, 32);
    // After the third pool, 18x32 with 16 channels: 16*576 = 9216.
    op_14_weights_builder.setStorage(weights, 2045952, 9216);
    Blob op_14_weights = op_14_weights_builder.build();
    BlobBuilder op_16_weights_builder = nn.newBlobBuilder();
    op_16_weights_builder.setShape(1, 32, 18, 32);
    // Thirty-two channels at 18x32 for the fourth encoder stage.
    op_16_weights_builder.setStorage(weights, 2055168, 18432);
    Blob op_16_weights = op_16_weights_builder.build();
    BlobBuilder op_17_weights_builder = nn.newBlobBuilder();
    op_17_weights_builder.setShape(1, 32, 18, 32);
    op_17_weights_builder.setStorage(weights, 2073600, 18432);
    Blob op_17_weights = op_17_weights_builder.build();
    BlobBuilder op_18_weights_builder = nn.newBlobBuilder();
    op_18_weights_builder.setShape(1, 32, 9, 16);
    // The deepest spatial size, after four pools: 144/16 = 9 and 256/16 = 16. It has 32 channels,
    // 32*144 = 4608 elements.
    op_18_weights_builder.setStorage(weights, 2147328, 4608);
    Blob op_18_weights = op_18_weights_builder.build();
    BlobBuilder op_20_weights_builder = nn.newBlobBuilder();
    op_20_weights_builder.setShape(1, 64, 9, 16);
    op_20_weights_builder.setStorage(weights, 2151936, 9216);
    // The three 64-channel blobs at 9x16 hold the bottleneck convolutions' outputs.
    Blob op_20_weights = op_20_weights_builder.build();
    BlobBuilder op_21_weights_builder = nn.newBlobBuilder();
    op_21_weights_builder.setShape(1, 64, 9, 16);
    op_21_weights_builder.setStorage(weights, 2161152, 9216);
    Blob op_21_weights = op_21_weights_builder.build();
    BlobBuilder op_23_weights_builder = nn.newBlobBuilder();
    op_23_weights_builder.setShape(1, 64, 9, 16);
    op_23_weights_builder.setStorage(weights, 2170368, 9216);
    Blob op_23_weights = op_23_weights_builder.build();
    BlobBuilder op_22_weights_builder = nn.newBlobBuilder();
    op_22_weights_builder.setShape(1, 96, 18, 32);
    // Holds 96 = 64 + 32 channels at 18x32: the upsampled bottleneck followed by the fourth-stage
    // skip. Length is 96*576 = 55296.
    op_22_weights_builder.setStorage(weights, 2092032, 55296);
    Blob op_22_weights = op_22_weights_builder.build();
    // Blobs given a parent are channel slices of that concatenation blob.
    BlobBuilder op_24_weights_builder = nn.newBlobBuilder();
    op_24_weights_builder.setShape(1, 64, 18, 32);
    // A channel slice is one contiguous range here, because the offsets follow channel-major
    // layout. Channel c starts at the parent offset plus c*H*W, so channels 0 to 63 take the first
    // 64*18*32 = 36864 elements.
    op_24_weights_builder.setStorage(weights, 2092032, 36864);
    // The second argument is the starting channel inside the parent. It and the storage offset
    // describe the same place and are kept in step for every slice.
    op_24_weights_builder.setParent(op_22_weights, 0);
    Blob op_24_weights = op_24_weights_builder.build();
    BlobBuilder op_28_weights_builder = nn.newBlobBuilder();
    op_28_weights_builder.setShape(1, 32, 18, 32);
    // The skip slice starts at channel 64: 2092032 + 64*576 = 2128896. Its 32 channels fill the
    // rest of the parent's 55296 elements.
    op_28_weights_builder.setStorage(weights, 2128896, 18432);
    op_28_weights_builder.setParent(op_22_weights, 64);
    Blob op_28_weights = op_28_weights_builder.build();
    BlobBuilder op_32_weights_builder = nn.newBlobBuilder();
    op_32_weights_builder.setShape(1, 64, 18, 32);
    // The three 64-channel 18x32 blobs hold the first decoder stage's convolution outputs.
    op_32_weights_builder.setStorage(weights, 2179584, 36864);
    Blob op_32_weights = op_32_weights_builder.build();
    BlobBuilder op_34_weights_builder = nn.newBlobBuilder();
    op_34_weights_builder.setShape(1, 64, 18, 32);
    op_34_weights_builder.setStorage(weights, 2216448, 36864);
    Blob op_34_weights = op_34_weights_builder.build();
    BlobBuilder op_36_weights_builder = nn.newBlobBuilder();
    op_36_weights_builder.setShape(1, 64, 18, 32);
    op_36_weights_builder.setStorage(weights, 2253312, 36864);
    Blob op_36_weights = op_36_weights_builder.build();
    BlobBuilder op_39_weights_builder = nn.newBlobBuilder();
    op_39_weights_builder.setShape(1, 80, 36, 64);
    // Holds 80 = 64 + 16 channels at 36x64, the second concatenation. Length is 80*2304 = 184320.
    op_39_weights_builder.setStorage(weights, 1861632, 184320);
    Blob op_39_weights = op_39_weights_builder.build();
    BlobBuilder op_41_weights_builder = nn.newBlobBuilder();
    op_41_weights_builder.setShape(1, 64, 36, 64);
    op_41_weights_builder.setStorage(weights, 1861632, 147456);
    op_41_weights_builder.setParent(op_39_weights, 0);
    Blob op_41_weights = op_41_weights_builder.build();
    BlobBuilder op_45_weights_builder = nn.newBlobBuilder();
    op_45_weights_builder.setShape(1, 16, 36, 64);
    // Channel 64 of 2304-element planes: 1861632 + 64*2304 = 2009088.
    op_45_weights_builder.setStorage(weights, 2009088, 36864);
    op_45_weights_builder.setParent(op_39_weights, 64);
    Blob op_45_weights = op_45_weights_builder.build();
    BlobBuilder op_49_weights_builder = nn.newBlobBuilder();
    op_49_weights_builder.setShape(1, 32, 36, 64);
    // The 32-channel 36x64 blobs hold the second decoder stage's outputs.
    op_49_weights_builder.setStorage(weights, 2290176, 73728);
    Blob op_49_weights = op_49_weights_builder.build();
    BlobBuilder op_51_weights_builder = nn.newBlobBuilder();
    op_51_weights_builder.setShape(1, 32, 36, 64);
    op_51_weights_builder.setStorage(weights, 2363904, 73728);
    Blob op_51_weights = op_51_weights_builder.build();
    BlobBuilder op_53_weights_builder = nn.newBlobBuilder();
    op_53_weights_builder.setShape(1, 32, 36, 64);
    op_53_weights_builder.setStorage(weights, 2437632, 73728);
    Blob op_53_weights = op_53_weights_builder.build();
    BlobBuilder op_56_weights_builder = nn.newBlobBuilder();
    op_56_weights_builder.setShape(1, 40, 72, 128);
    // Holds 40 = 32 + 8 channels at 72x128, the third concatenation. Length is 40*9216 = 368640.
    op_56_weights_builder.setStorage(weights, 1400832, 368640);
    Blob op_56_weights = op_56_weights_builder.build();
    BlobBuilder op_58_weights_builder = nn.newBlobBuilder();
    op_58_weights_builder.setShape(1, 32, 72, 128);
    op_58_weights_builder.setStorage(weights, 1400832, 294912);
    op_58_weights_builder.setParent(op_56_weights, 0);
    Blob op_58_weights = op_58_weights_builder.build();
    BlobBuilder op_62_weights_builder = nn.newBlobBuilder();
    op_62_weights_builder.setShape(1, 8, 72, 128);
    // Channel 32 of 9216-element planes: 1400832 + 32*9216 = 1695744.
    op_62_weights_builder.setStorage(weights, 1695744, 73728);
    op_62_weights_builder.setParent(op_56_weights, 32);
    Blob op_62_weights = op_62_weights_builder.build();
    BlobBuilder op_66_weights_builder = nn.newBlobBuilder();
    op_66_weights_builder.setShape(1, 16, 72, 128);
    // The 16-channel 72x128 blobs hold the third decoder stage's outputs.
    op_66_weights_builder.setStorage(weights, 2511360, 147456);
    Blob op_66_weights = op_66_weights_builder.build();
    BlobBuilder op_68_weights_builder = nn.newBlobBuilder();
    op_68_weights_builder.setShape(1, 16, 72, 128);
    op_68_weights_builder.setStorage(weights, 2658816, 147456);
    Blob op_68_weights = op_68_weights_builder.build();
    BlobBuilder op_70_weights_builder = nn.newBlobBuilder();
    op_70_weights_builder.setShape(1, 16, 72, 128);
    op_70_weights_builder.setStorage(weights, 2806272, 147456);
    Blob op_70_weights = op_70_weights_builder.build();
    BlobBuilder op_73_weights_builder = nn.newBlobBuilder();
    op_73_weights_builder.setShape(1, 20, 144, 256);
    // Holds 20 = 16 + 4 channels at full resolution, the last concatenation. Length is 20*36864 =
    // 737280.
    op_73_weights_builder.setStorage(weights, 479232, 737280);
    Blob op_73_weights = op_73_weights_builder.build();
    BlobBuilder op_75_weights_builder = nn.newBlobBuilder();
    op_75_weights_builder.setShape(1, 16, 144, 256);
    op_75_weights_builder.setStorage(weights, 479232, 589824);
    op_75_weights_builder.setParent(op_73_weights, 0);
    Blob op_75_weights = op_75_weights_builder.build();
    BlobBuilder op_79_weights_builder = nn.newBlobBuilder();
    op_79_weights_builder.setShape(1, 4, 144, 256);
    // Channel 16 of 36864-element planes: 479232 + 16*36864 = 1069056. The third convolution
    // writes here, so its output is both the first skip and the first pool's input.
    op_79_weights_builder.setStorage(weights, 1069056, 147456);
    op_79_weights_builder.setParent(op_73_weights, 16);
    Blob op_79_weights = op_79_weights_builder.build();
    BlobBuilder op_83_weights_builder = nn.newBlobBuilder();
    op_83_weights_builder.setShape(1, 8, 144, 256);
    // The two 8-channel full-resolution blobs hold the final decoder convolutions' outputs.
    op_83_weights_builder.setStorage(weights, 2953728, 294912);
    Blob op_83_weights = op_83_weights_builder.build();
    BlobBuilder op_85_weights_builder = nn.newBlobBuilder();
    op_85_weights_builder.setShape(1, 8, 144, 256);
    op_85_weights_builder.setStorage(weights, 3248640, 294912);
    Blob op_85_weights = op_85_weights_builder.build();
    BlobBuilder op_88_weights_builder = nn.newBlobBuilder();
    op_88_weights_builder.setShape(1, 4, 144, 256);
    // Four channels at full resolution. It is the last convolution's output and the final
    // activation's input.
    op_88_weights_builder.setStorage(weights, 3543552, 147456);
    Blob op_88_weights = op_88_weights_builder.build();
        // The input op writes op_blob_35 and is handed the same one-channel blob that the final
        // activation writes.
        InputOp op_11_init = nn.newInput();
    op_11_init.setMask(op_tmp_blob_37);
    op_11_init.setOutput(op_blob_35);
    op_11_init.setDataName("operation_input_11.float32");
    op_11_init.build();

    // Every convolution here uses a 3x3 kernel, padding 1 on all four sides and stride 1, so size
    // is preserved: (144 + 1 + 1 - 3)/1 + 1 = 144, and the same holds for 256.
    ConvolutionOp op_conv2d_251 = nn.newConvolution();
    op_conv2d_251.setInput(op_blob_35);
    op_conv2d_251.setOutput(op_2_weights);
    op_conv2d_251.setKernelSize(3, 3);
    op_conv2d_251.setPadding(1, 1, 1, 1);
    op_conv2d_251.setStride(1, 1);
    // Every convolution in this network is given activation code 4.
    op_conv2d_251.setActivation(4);
    // Parameters are (offset, count) pairs packed back to back. There are 3*3*4*4 = 144 weights at
    // 0, then 4 scale values at 144 and 4 bias values at 148, one each per output channel. The
    // next convolution therefore starts at 152.
    op_conv2d_251.setWeights(0, 144);
    op_conv2d_251.setScale(144, 4);
    op_conv2d_251.setBias(148, 4);
    op_conv2d_251.setDataName("operation_conv2d_251_M.float32");
    op_conv2d_251.build();

    ConvolutionOp op_conv2d_252 = nn.newConvolution();
    op_conv2d_252.setInput(op_2_weights);
    op_conv2d_252.setOutput(op_4_weights);
    op_conv2d_252.setKernelSize(3, 3);
    op_conv2d_252.setPadding(1, 1, 1, 1);
    op_conv2d_252.setStride(1, 1);
    op_conv2d_252.setActivation(4);
    // Same layout: 152 + 144 = 296 for scale, and 300 for bias.
    op_conv2d_252.setWeights(152, 144);
    op_conv2d_252.setScale(296, 4);
    op_conv2d_252.setBias(300, 4);
    op_conv2d_252.setDataName("operation_conv2d_252_M.float32");
    op_conv2d_252.build();

    ConvolutionOp op_conv2d_253 = nn.newConvolution();
    op_conv2d_253.setInput(op_4_weights);
    // Writes channels 16 to 19 of op_73_weights, so this result is kept there for the decoder's
    // final concatenation.
    op_conv2d_253.setOutput(op_79_weights);
    op_conv2d_253.setKernelSize(3, 3);
    op_conv2d_253.setPadding(1, 1, 1, 1);
    op_conv2d_253.setStride(1, 1);
    op_conv2d_253.setActivation(4);
    op_conv2d_253.setWeights(304, 144);
    op_conv2d_253.setScale(448, 4);
    op_conv2d_253.setBias(452, 4);
    op_conv2d_253.setDataName("operation_conv2d_253_M.float32");
    op_conv2d_253.build();

    // A 2x2 window with stride 2 and no padding halves each side: (144 - 2)/2 + 1 = 72 and (256 -
    // 2)/2 + 1 = 128.
    MaxPoolingOp op_max_pooling2d_45 = nn.newMaxPooling();
    // Reads only the 4-channel slice, not the whole 20-channel parent.
    op_max_pooling2d_45.setInput(op_79_weights);
    op_max_pooling2d_45.setOutput(op_6_weights);
    op_max_pooling2d_45.setKernelSize(2, 2);
    op_max_pooling2d_45.setPadding(0, 0, 0, 0);
    op_max_pooling2d_45.setStride(2, 2);
    op_max_pooling2d_45.setDataName("operation_max_pooling2d_45.float32");
    op_max_pooling2d_45.build();

    ConvolutionOp op_conv2d_254 = nn.newConvolution();
    op_conv2d_254.setInput(op_6_weights);
    op_conv2d_254.setOutput(op_8_weights);
    op_conv2d_254.setKernelSize(3, 3);
    op_conv2d_254.setPadding(1, 1, 1, 1);
    op_conv2d_254.setStride(1, 1);
    op_conv2d_254.setActivation(4);
    // Four channels in and eight out: 3*3*4*8 = 288 weights starting at 452 + 4 = 456.
    op_conv2d_254.setWeights(456, 288);
    op_conv2d_254.setScale(744, 8);
    op_conv2d_254.setBias(752, 8);
    op_conv2d_254.setDataName("operation_conv2d_254_M.float32");
    op_conv2d_254.build();

    ConvolutionOp op_conv2d_255 = nn.newConvolution();
    op_conv2d_255.setInput(op_8_weights);
    op_conv2d_255.setOutput(op_9_weights);
    op_conv2d_255.setKernelSize(3, 3);
    op_conv2d_255.setPadding(1, 1, 1, 1);
    op_conv2d_255.setStride(1, 1);
    op_conv2d_255.setActivation(4);
    // Eight channels in and out: 3*3*8*8 = 576.
    op_conv2d_255.setWeights(760, 576);
    op_conv2d_255.setScale(1336, 8);
    op_conv2d_255.setBias(1344, 8);
    op_conv2d_255.setDataName("operation_conv2d_255_M.float32");
    op_conv2d_255.build();

    ConvolutionOp op_conv2d_256 = nn.newConvolution();
    op_conv2d_256.setInput(op_9_weights);
    // Writes channels 32 to 39 of op_56_weights, the skip kept for the third decoder stage.
    op_conv2d_256.setOutput(op_62_weights);
    op_conv2d_256.setKernelSize(3, 3);
    op_conv2d_256.setPadding(1, 1, 1, 1);
    op_conv2d_256.setStride(1, 1);
    op_conv2d_256.setActivation(4);
    op_conv2d_256.setWeights(1352, 576);
    op_conv2d_256.setScale(1928, 8);
    op_conv2d_256.setBias(1936, 8);
    op_conv2d_256.setDataName("operation_conv2d_256_M.float32");
    op_conv2d_256.build();

    MaxPoolingOp op_max_pooling2d_46 = nn.newMaxPooling();
    op_max_pooling2d_46.setInput(op_62_weights);
    // Halves 72x128 to 36x64.
    op_max_pooling2d_46.setOutput(op_10_weights);
    op_max_pooling2d_46.setKernelSize(2, 2);
    op_max_pooling2d_46.setPadding(0, 0, 0, 0);
    op_max_pooling2d_46.setStride(2, 2);
    op_max_pooling2d_46.setDataName("operation_max_pooling2d_46.float32");
    op_max_pooling2d_46.build();

    ConvolutionOp op_conv2d_257 = nn.newConvolution();
    op_conv2d_257.setInput(op_10_weights);
    op_conv2d_257.setOutput(op_12_weights);
    op_conv2d_257.setKernelSize(3, 3);
    op_conv2d_257.setPadding(1, 1, 1, 1);
    op_conv2d_257.setStride(1, 1);
    op_conv2d_257.setActivation(4);
    // 3*3*8*16 = 1152 weights, with 16 scale and 16 bias values after them.
    op_conv2d_257.setWeights(1944, 1152);
    op_conv2d_257.setScale(3096, 16);
    op_conv2d_257.setBias(3112, 16);
    op_conv2d_257.setDataName("operation_conv2d_257_M.float32");
    op_conv2d_257.build();

    ConvolutionOp op_conv2d_258 = nn.newConvolution();
    op_conv2d_258.setInput(op_12_weights);
    op_conv2d_258.setOutput(op_13_weights);
    op_conv2d_258.setKernelSize(3, 3);
    op_conv2d_258.setPadding(1, 1, 1, 1);
    op_conv2d_258.setStride(1, 1);
    op_conv2d_258.setActivation(4);
    op_conv2d_258.setWeights(3128, 2304);
    op_conv2d_258.setScale(5432, 16);
    op_conv2d_258.setBias(5448, 16);
    op_conv2d_258.setDataName("operation_conv2d_258_M.float32");
    op_conv2d_258.build();

    ConvolutionOp op_conv2d_259 = nn.newConvolution();
    op_conv2d_259.setInput(op_13_weights);
    // Writes channels 64 to 79 of op_39_weights, the skip kept for the second decoder stage.
    op_conv2d_259.setOutput(op_45_weights);
    op_conv2d_259.setKernelSize(3, 3);
    op_conv2d_259.setPadding(1, 1, 1, 1);
    op_conv2d_259.setStride(1, 1);
    op_conv2d_259.setActivation(4);
    op_conv2d_259.setWeights(5464, 2304);
    op_conv2d_259.setScale(7768, 16);
    op_conv2d_259.setBias(7784, 16);
    op_conv2d_259.setDataName("operation_conv2d_259_M.float32");
    op_conv2d_259.build();

    MaxPoolingOp op_max_pooling2d_47 = nn.newMaxPooling();
    op_max_pooling2d_47.setInput(op_45_weights);
    // Halves 36x64 to 18x32.
    op_max_pooling2d_47.setOutput(op_14_weights);
    op_max_pooling2d_47.setKernelSize(2, 2);
    op_max_pooling2d_47.setPadding(0, 0, 0, 0);
    op_max_pooling2d_47.setStride(2, 2);
    op_max_pooling2d_47.setDataName("operation_max_pooling2d_47.float32");
    op_max_pooling2d_47.build();

    ConvolutionOp op_conv2d_260 = nn.newConvolution();
    op_conv2d_260.setInput(op_14_weights);
    op_conv2d_260.setOutput(op_16_weights);
    op_conv2d_260.setKernelSize(3, 3);
    op_conv2d_260.setPadding(1, 1, 1, 1);
    op_conv2d_260.setStride(1, 1);
    op_conv2d_260.setActivation(4);
    // 3*3*16*32 = 4608 weights.
    op_conv2d_260.setWeights(7800, 4608);
    op_conv2d_260.setScale(12408, 32);
    op_conv2d_260.setBias(12440, 32);
    op_conv2d_260.setDataName("operation_conv2d_260_M.float32");
    op_conv2d_260.build();

    ConvolutionOp op_conv2d_261 = nn.newConvolution();
    op_conv2d_261.setInput(op_16_weights);
    op_conv2d_261.setOutput(op_17_weights);
    op_conv2d_261.setKernelSize(3, 3);
    op_conv2d_261.setPadding(1, 1, 1, 1);
    op_conv2d_261.setStride(1, 1);
    op_conv2d_261.setActivation(4);
    op_conv2d_261.setWeights(12472, 9216);
    op_conv2d_261.setScale(21688, 32);
    op_conv2d_261.setBias(21720, 32);
    op_conv2d_261.setDataName("operation_conv2d_261_M.float32");
    op_conv2d_261.build();

    ConvolutionOp op_conv2d_262 = nn.newConvolution();
    op_conv2d_262.setInput(op_17_weights);
    // Writes channels 64 to 95 of op_22_weights, the skip kept for the first decoder stage.
    op_conv2d_262.setOutput(op_28_weights);
    op_conv2d_262.setKernelSize(3, 3);
    op_conv2d_262.setPadding(1, 1, 1, 1);
    op_conv2d_262.setStride(1, 1);
    op_conv2d_262.setActivation(4);
    op_conv2d_262.setWeights(21752, 9216);
    op_conv2d_262.setScale(30968, 32);
    op_conv2d_262.setBias(31000, 32);
    op_conv2d_262.setDataName("operation_conv2d_262_M.float32");
    op_conv2d_262.build();

    MaxPoolingOp op_max_pooling2d_48 = nn.newMaxPooling();
    op_max_pooling2d_48.setInput(op_28_weights);
    // Halves 18x32 to the 9x16 bottleneck.
    op_max_pooling2d_48.setOutput(op_18_weights);
    op_max_pooling2d_48.setKernelSize(2, 2);
    op_max_pooling2d_48.setPadding(0, 0, 0, 0);
    op_max_pooling2d_48.setStride(2, 2);
    op_max_pooling2d_48.setDataName("operation_max_pooling2d_48.float32");
    op_max_pooling2d_48.build();

    ConvolutionOp op_conv2d_263 = nn.newConvolution();
    op_conv2d_263.setInput(op_18_weights);
    op_conv2d_263.setOutput(op_20_weights);
    op_conv2d_263.setKernelSize(3, 3);
    op_conv2d_263.setPadding(1, 1, 1, 1);
    op_conv2d_263.setStride(1, 1);
    op_conv2d_263.setActivation(4);
    // 3*3*32*64 = 18432 weights starting at 31000 + 32 = 31032.
    op_conv2d_263.setWeights(31032, 18432);
    op_conv2d_263.setScale(49464, 64);
    op_conv2d_263.setBias(49528, 64);
    op_conv2d_263.setDataName("operation_conv2d_263_M.float32");
    op_conv2d_263.build();

    ConvolutionOp op_conv2d_264 = nn.newConvolution();
    op_conv2d_264.setInput(op_20_weights);
    op_conv2d_264.setOutput(op_21_weights);
    op_conv2d_264.setKernelSize(3, 3);
    op_conv2d_264.setPadding(1, 1, 1, 1);
    op_conv2d_264.setStride(1, 1);
    op_conv2d_264.setActivation(4);
    // 3*3*64*64 = 36864 weights.
    op_conv2d_264.setWeights(49592, 36864);
    op_conv2d_264.setScale(86456, 64);
    op_conv2d_264.setBias(86520, 64);
    op_conv2d_264.setDataName("operation_conv2d_264_M.float32");
    op_conv2d_264.build();

    ConvolutionOp op_conv2d_265 = nn.newConvolution();
    op_conv2d_265.setInput(op_21_weights);
    op_conv2d_265.setOutput(op_23_weights);
    op_conv2d_265.setKernelSize(3, 3);
    op_conv2d_265.setPadding(1, 1, 1, 1);
    op_conv2d_265.setStride(1, 1);
    op_conv2d_265.setActivation(4);
    op_conv2d_265.setWeights(86584, 36864);
    op_conv2d_265.setScale(123448, 64);
    op_conv2d_265.setBias(123512, 64);
    op_conv2d_265.setDataName("operation_conv2d_265_M.float32");
    op_conv2d_265.build();

    // Doubles 9x16 to 18x32. It writes channels 0 to 63 of op_22_weights; the convolution built
    // earlier already wrote channels 64 to 95.
    UpSamplingOp op_up_sampling2d_41 = nn.newUpSampling();
    op_up_sampling2d_41.setInput(op_23_weights);
    op_up_sampling2d_41.setOutput(op_24_weights);
    op_up_sampling2d_41.setFactor(2, 2);
    op_up_sampling2d_41.setDataName("operation_up_sampling2d_41.float32");
    op_up_sampling2d_41.build();

    ConvolutionOp op_conv2d_266 = nn.newConvolution();
    // Reads all 96 channels of the concatenation: 3*3*96*64 = 55296 weights.
    op_conv2d_266.setInput(op_22_weights);
    op_conv2d_266.setOutput(op_32_weights);
    op_conv2d_266.setKernelSize(3, 3);
    op_conv2d_266.setPadding(1, 1, 1, 1);
    op_conv2d_266.setStride(1, 1);
    op_conv2d_266.setActivation(4);
    op_conv2d_266.setWeights(123576, 55296);
    op_conv2d_266.setScale(178872, 64);
    op_conv2d_266.setBias(178936, 64);
    op_conv2d_266.setDataName("operation_conv2d_266_M.float32");
    op_conv2d_266.build();

    ConvolutionOp op_conv2d_267 = nn.newConvolution();
    op_conv2d_267.setInput(op_32_weights);
    op_conv2d_267.setOutput(op_34_weights);
    op_conv2d_267.setKernelSize(3, 3);
    op_conv2d_267.setPadding(1, 1, 1, 1);
    op_conv2d_267.setStride(1, 1);
    op_conv2d_267.setActivation(4);
    op_conv2d_267.setWeights(179000, 36864);
    op_conv2d_267.setScale(215864, 64);
    op_conv2d_267.setBias(215928, 64);
    op_conv2d_267.setDataName("operation_conv2d_267_M.float32");
    op_conv2d_267.build();

    ConvolutionOp op_conv2d_268 = nn.newConvolution();
    op_conv2d_268.setInput(op_34_weights);
    op_conv2d_268.setOutput(op_36_weights);
    op_conv2d_268.setKernelSize(3, 3);
    op_conv2d_268.setPadding(1, 1, 1, 1);
    op_conv2d_268.setStride(1, 1);
    op_conv2d_268.setActivation(4);
    op_conv2d_268.setWeights(215992, 36864);
    op_conv2d_268.setScale(252856, 64);
    op_conv2d_268.setBias(252920, 64);
    op_conv2d_268.setDataName("operation_conv2d_268_M.float32");
    op_conv2d_268.build();

    UpSamplingOp op_up_sampling2d_42 = nn.newUpSampling();
    op_up_sampling2d_42.setInput(op_36_weights);
    // Doubles 18x32 to 36x64 into channels 0 to 63 of op_39_weights, next to the 16-channel skip.
    op_up_sampling2d_42.setOutput(op_41_weights);
    op_up_sampling2d_42.setFactor(2, 2);
    op_up_sampling2d_42.setDataName("operation_up_sampling2d_42.float32");
    op_up_sampling2d_42.build();

    ConvolutionOp op_conv2d_269 = nn.newConvolution();
    // Reads all 80 channels: 3*3*80*32 = 23040 weights.
    op_conv2d_269.setInput(op_39_weights);
    op_conv2d_269.setOutput(op_49_weights);
    op_conv2d_269.setKernelSize(3, 3);
    op_conv2d_269.setPadding(1, 1, 1, 1);
    op_conv2d_269.setStride(1, 1);
    op_conv2d_269.setActivation(4);
    op_conv2d_269.setWeights(252984, 23040);
    op_conv2d_269.setScale(276024, 32);
    op_conv2d_269.setBias(276056, 32);
    op_conv2d_269.setDataName("operation_conv2d_269_M.float32");
    op_conv2d_269.build();

    ConvolutionOp op_conv2d_270 = nn.newConvolution();
    op_conv2d_270.setInput(op_49_weights);
    op_conv2d_270.setOutput(op_51_weights);
    op_conv2d_270.setKernelSize(3, 3);
    op_conv2d_270.setPadding(1, 1, 1, 1);
    op_conv2d_270.setStride(1, 1);
    op_conv2d_270.setActivation(4);
    // 3*3*32*32 = 9216 weights.
    op_conv2d_270.setWeights(276088, 9216);
    op_conv2d_270.setScale(285304, 32);
    op_conv2d_270.setBias(285336, 32);
    op_conv2d_270.setDataName("operation_conv2d_270_M.float32");
    op_conv2d_270.build();

    ConvolutionOp op_conv2d_271 = nn.newConvolution();
    op_conv2d_271.setInput(op_51_weights);
    op_conv2d_271.setOutput(op_53_weights);
    op_conv2d_271.setKernelSize(3, 3);
    op_conv2d_271.setPadding(1, 1, 1, 1);
    op_conv2d_271.setStride(1, 1);
    op_conv2d_271.setActivation(4);
    op_conv2d_271.setWeights(285368, 9216);
    op_conv2d_271.setScale(294584, 32);
    op_conv2d_271.setBias(294616, 32);
    op_conv2d_271.setDataName("operation_conv2d_271_M.float32");
    op_conv2d_271.build();

    UpSamplingOp op_up_sampling2d_43 = nn.newUpSampling();
    op_up_sampling2d_43.setInput(op_53_weights);
    // Doubles 36x64 to 72x128 into channels 0 to 31 of op_56_weights.
    op_up_sampling2d_43.setOutput(op_58_weights);
    op_up_sampling2d_43.setFactor(2, 2);
    op_up_sampling2d_43.setDataName("operation_up_sampling2d_43.float32");
    op_up_sampling2d_43.build();

    ConvolutionOp op_conv2d_272 = nn.newConvolution();
    op_conv2d_272.setInput(op_56_weights);
    op_conv2d_272.setOutput(op_66_weights);
    op_conv2d_272.setKernelSize(3, 3);
    op_conv2d_272.setPadding(1, 1, 1, 1);
    op_conv2d_272.setStride(1, 1);
    op_conv2d_272.setActivation(4);
    // Reads all 40 channels: 3*3*40*16 = 5760 weights.
    op_conv2d_272.setWeights(294648, 5760);
    op_conv2d_272.setScale(300408, 16);
    op_conv2d_272.setBias(300424, 16);
    op_conv2d_272.setDataName("operation_conv2d_272_M.float32");
    op_conv2d_272.build();

    ConvolutionOp op_conv2d_273 = nn.newConvolution();
    op_conv2d_273.setInput(op_66_weights);
    op_conv2d_273.setOutput(op_68_weights);
    op_conv2d_273.setKernelSize(3, 3);
    op_conv2d_273.setPadding(1, 1, 1, 1);
    op_conv2d_273.setStride(1, 1);
    op_conv2d_273.setActivation(4);
    // 3*3*16*16 = 2304 weights.
    op_conv2d_273.setWeights(300440, 2304);
    op_conv2d_273.setScale(302744, 16);
    op_conv2d_273.setBias(302760, 16);
    op_conv2d_273.setDataName("operation_conv2d_273_M.float32");
    op_conv2d_273.build();

    ConvolutionOp op_conv2d_274 = nn.newConvolution();
    op_conv2d_274.setInput(op_68_weights);
    op_conv2d_274.setOutput(op_70_weights);
    op_conv2d_274.setKernelSize(3, 3);
    op_conv2d_274.setPadding(1, 1, 1, 1);
    op_conv2d_274.setStride(1, 1);
    op_conv2d_274.setActivation(4);
    op_conv2d_274.setWeights(302776, 2304);
    op_conv2d_274.setScale(305080, 16);
    op_conv2d_274.setBias(305096, 16);
    op_conv2d_274.setDataName("operation_conv2d_274_M.float32");
    op_conv2d_274.build();

    UpSamplingOp op_up_sampling2d_44 = nn.newUpSampling();
    op_up_sampling2d_44.setInput(op_70_weights);
    // Doubles 72x128 to the full 144x256 into channels 0 to 15 of op_73_weights.
    op_up_sampling2d_44.setOutput(op_75_weights);
    op_up_sampling2d_44.setFactor(2, 2);
    op_up_sampling2d_44.setDataName("operation_up_sampling2d_44.float32");
    op_up_sampling2d_44.build();

    ConvolutionOp op_conv2d_275 = nn.newConvolution();
    op_conv2d_275.setInput(op_73_weights);
    op_conv2d_275.setOutput(op_83_weights);
    op_conv2d_275.setKernelSize(3, 3);
    op_conv2d_275.setPadding(1, 1, 1, 1);
    op_conv2d_275.setStride(1, 1);
    op_conv2d_275.setActivation(4);
    // Reads all 20 channels: 3*3*20*8 = 1440 weights.
    op_conv2d_275.setWeights(305112, 1440);
    op_conv2d_275.setScale(306552, 8);
    op_conv2d_275.setBias(306560, 8);
    op_conv2d_275.setDataName("operation_conv2d_275_M.float32");
    op_conv2d_275.build();

    ConvolutionOp op_conv2d_276 = nn.newConvolution();
    op_conv2d_276.setInput(op_83_weights);
    op_conv2d_276.setOutput(op_85_weights);
    op_conv2d_276.setKernelSize(3, 3);
    op_conv2d_276.setPadding(1, 1, 1, 1);
    op_conv2d_276.setStride(1, 1);
    op_conv2d_276.setActivation(4);
    // 3*3*8*8 = 576 weights.
    op_conv2d_276.setWeights(306568, 576);
    op_conv2d_276.setScale(307144, 8);
    op_conv2d_276.setBias(307152, 8);
    op_conv2d_276.setDataName("operation_conv2d_276_M.float32");
    op_conv2d_276.build();

    ConvolutionOp op_conv2d_277 = nn.newConvolution();
    op_conv2d_277.setInput(op_85_weights);
    op_conv2d_277.setOutput(op_88_weights);
    op_conv2d_277.setKernelSize(3, 3);
    op_conv2d_277.setPadding(1, 1, 1, 1);
    op_conv2d_277.setStride(1, 1);
    op_conv2d_277.setActivation(4);
    // 3*3*8*4 = 288 weights. Bias ends at 307452 + 4 = 307456, the highest parameter offset used
    // anywhere.
    op_conv2d_277.setWeights(307160, 288);
    op_conv2d_277.setScale(307448, 4);
    op_conv2d_277.setBias(307452, 4);
    op_conv2d_277.setDataName("operation_conv2d_277_M.float32");
    op_conv2d_277.build();

    // Reads the 4-channel op_88_weights and writes the one-channel op_tmp_blob_37, with 0 as the
    // second argument. This is the same blob the input op received through setMask.
    ActivationOp op_activation_32 = nn.newActivation();
    op_activation_32.setInput(op_88_weights);
    op_activation_32.setOutput(op_tmp_blob_37, 0);
    op_activation_32.setDataName("operation_activation_32.float32");
    op_activation_32.build();
  }

  @Override
  public int getMaskChannel() {
    return 1;
  }

  @Override
  public int getInputSizeX() {
    return 256;
  }

  @Override
  public int getInputSizeY() {
    return 144;
  }

}
